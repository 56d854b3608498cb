package util.a.y.field;

import org.bouncycastle.util.Arrays;

/**
 * Straightforward implementation of integer sequence.
 * Internally realized as <code>int[]</code>.
 */
class ArrayIntSequence
implements IntSequence {

  protected final int[] values;

  /**
   * Initialize from a copy of the array.
   * @param values an array.
   */
  public ArrayIntSequence(int[] values) {
    this.values = Arrays.clone(values);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ( !(o instanceof ArrayIntSequence)) return false;
    ArrayIntSequence as = (ArrayIntSequence) o;
    return Arrays.areEqual(values, as.values);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(values);
  }

  /**
   * Last value of the sequence.
   */
  public int getLast() {
    return values[values.length - 1];
  }

  public int[] toArray() {
    return Arrays.clone(values);
  }

}
