package util.internal.support.validation;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Map;

/**
 * Checks the HTTP headers a caller hands to the SDK (OobRequestParameter, the provisioning configuration):
 * every name and every value must be present.
 */
public final class MapGuard {
    private MapGuard() {
    }

    public static void guard(Map<String, SecureString> headers) {
        for (Map.Entry<String, SecureString> header : headers.entrySet()) {
            if (header.getKey() == null || header.getValue() == null) {
                throw new IllegalArgumentException("header without a name or a value");
            }
        }
    }
}
