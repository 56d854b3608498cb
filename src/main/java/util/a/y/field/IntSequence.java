package util.a.y.field;

/**
 * A sequence of integers.
 */
public interface IntSequence {

  /**
   * Get the last value.
   */
  public int getLast();

  /**
   * Get a copy of the values.
   */
  public int[] toArray();

}
