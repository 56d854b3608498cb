/*
 * Checked exception carrying a message together with its underlying cause.
 */
package util.error;

public class CodecException extends Exception
{
    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
