/*
 * A final class with no members, fields or methods declared.
 */
package util.shapes;

public final class ShapeExtras { }
