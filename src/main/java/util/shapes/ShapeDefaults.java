/*
 * An empty final class; its implicit public constructor still allows instances.
 */
package util.shapes;

public final class ShapeDefaults { }
