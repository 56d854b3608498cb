/*
 * Wraps one BigInteger as an Element2 with a fixed degree of 1; equality and hash code come only
 * from the wrapped value.
 */
package util.a.y.field;

import java.math.BigInteger;

/**
 * Element backed by a single <code>BigInteger</code>; its degree is 1.
 */
class BigIntegerElement
implements Element2 {

  protected final BigInteger value;

  /**
   * @param value the value.
   */
  public BigIntegerElement(BigInteger value) {
    super();
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ( !(o instanceof BigIntegerElement)) return false;
    BigIntegerElement bie = (BigIntegerElement) o;
    return value.equals(bie.value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  public BigInteger toBigInteger() {
    return value;
  }

  public int getDegree() {
    // Fixed at 1, so an ElementWithField built on this element takes the sequence's last value as
    // its degree.
    return 1;
  }

}
