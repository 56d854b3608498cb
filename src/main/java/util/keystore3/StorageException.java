/*
 * Checked exception for storage failures that carries an integer error code, -1 when only a
 * message is supplied.
 */
package util.keystore3;

public class StorageException extends Exception {
    private static int nextIndex = 1;
    private static int lastIndex;
    private final int errorCode;

    public StorageException(String message) {
        super(message);
        this.errorCode = -1;
    }

    public int getErrorCode() {
        int code;
        int current = StorageException.lastIndex;
        int next = ((current | 123) << 1) - (current ^ 123);
        StorageException.nextIndex = next % 128;
        if ((next % 2) == 0) {
            code = this.errorCode;
            int unused = 95 / 0;
        } else {
            code = this.errorCode;
        }

        StorageException.nextIndex = (((current & 37) + (current | 37)) % 128);
        return code;
    }

    public StorageException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
