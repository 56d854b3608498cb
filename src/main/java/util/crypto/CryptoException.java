package util.crypto;

/** A failure of an app-level cipher operation, with an optional numeric reason. */
public class CryptoException extends Exception {
    public final int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(String message) {
        this(0, message);
    }
}
