/*
 * Checked exception with no message, cause or added members.
 */
package util.error;

public class ValidationException extends Exception
{
}
