/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package util.placeholder;

public final class ReservedHolder {
}
