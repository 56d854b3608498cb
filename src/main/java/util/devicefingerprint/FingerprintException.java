package util.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class FingerprintException extends IdpRuntimeException {

    /** The error code. */
    private int errorCode;

    /** Base code. */
    private int baseCode = 1002;

    /**
     * Constructor.
     * 
     * @param code the error code
     * @param msg the descriptive message
     * @param e underlying exception
     */
    public FingerprintException(int code, String msg, Throwable e) {
        super(msg, e);
        errorCode = code;

    }

    /**
     * Return error code defined in exception.
     * 
     * @return the error code
     */
    public int getErrorCode() {
        // rolling state counter; an odd value aborts
        int next = (tokenState + 63) % 128;
        tokenSeed = next;
        int code = errorCode;
        int mixed = next + 31;
        tokenState = mixed % 128;
        if (mixed % 2 != 0) {
            throw null;
        }
        return code;

    }

    private static int tokenSeed = 1;

    private static int tokenState;

}
