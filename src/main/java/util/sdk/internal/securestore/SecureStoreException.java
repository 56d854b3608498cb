/*
 * Store error type that passes an optional cause and message key to IdpRuntimeException; the
 * no-argument form passes nothing.
 */
package util.sdk.internal.securestore;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class SecureStoreException extends IdpRuntimeException {

    public SecureStoreException() {
    }

    public SecureStoreException(final Throwable cause, final String errorMsgKey) {
        super(cause, errorMsgKey);
    }
}
