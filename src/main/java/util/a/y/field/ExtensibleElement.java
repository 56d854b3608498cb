package util.a.y.field;

/**
 * Sub-interface of {@link Element2} without additional methods.
 */
public interface ExtensibleElement extends Element2 {
}
