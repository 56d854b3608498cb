package util.a.y.field;

import java.math.BigInteger;

/**
 * An element with a big integer value and a degree.
 */
public interface Element2 {

  /**
   * Render into big integer.
   */
  BigInteger toBigInteger();

  /**
   * Obtain degree of this element.
   */
  int getDegree();

}
