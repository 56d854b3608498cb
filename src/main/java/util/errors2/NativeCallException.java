package util.errors2;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * All instances share the fixed code 1010. functionId tells apart which native call failed.
 */
public class NativeCallException extends IdpException {
    public NativeCallException(int functionId, String message) {
        super(1010, functionId, message);
    }
}
