/*
 * Declares an empty final class with no members.
 */
package util.autofill;

final public class AutofillUtils {
}
