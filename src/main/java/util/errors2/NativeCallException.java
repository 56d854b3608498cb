package util.errors2;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * All instances share the domain 1010; the code is the failed native call's error code.
 */
public class NativeCallException extends IdpException {
    public NativeCallException(int code, String message) {
        super(1010, code, message);
    }
}
