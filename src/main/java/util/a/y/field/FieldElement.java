package util.a.y.field;

/**
 * Element that carries an integer sequence.
 */
public interface FieldElement
extends ExtensibleElement {

  public IntSequence getField();

}
