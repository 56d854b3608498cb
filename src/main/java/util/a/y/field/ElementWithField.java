/*
 * Pairs a base Element2 with an IntSequence: the big-integer value passes through from the base
 * element unchanged, while the degree is the base degree multiplied by the sequence's last value.
 */
package util.a.y.field;

import java.math.BigInteger;

import org.bouncycastle.util.Integers;

/**
 * Element combining a base element with an integer sequence.
 */
class ElementWithField
implements FieldElement {

  protected final Element2 element;
  protected final IntSequence sequence;

  /**
   * @param element base element.
   * @param sequence integer sequence.
   */
  public ElementWithField(Element2 element, IntSequence sequence) {
    super();
    this.element = element;
    this.sequence = sequence;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ( !(o instanceof ElementWithField)) return false;
    ElementWithField ewf = (ElementWithField) o;
    if ( !element.equals(ewf.element)) return false;
    if ( !sequence.equals(ewf.sequence)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Rotating the sequence hash by 16 bits before the XOR stops equal element and sequence hashes
    // from cancelling to zero.
    return element.hashCode() ^ Integers.rotateLeft(sequence.hashCode(), 16);
  }

  public BigInteger toBigInteger() {
    return element.toBigInteger();
  }

  public int getDegree() {
    // Example: a base degree of 1 and the sequence {0, 3, 5} give a degree of 1 * 5 = 5.
    return element.getDegree() * sequence.getLast();
  }

  public IntSequence getField() {
    return sequence;
  }

}
