/*
 * Accepts a node when the length of its name lies between minLength and maxLength, where a
 * negative bound switches that side's check off. The constructor rejects a minimum above the
 * maximum. Failure messages come from decodeText and are formatted with the name and the bound
 * that was broken. The static seed and cursor values are shared by all instances, and some even
 * parity results end a call with NullPointerException or ArithmeticException.
 */
package util.a.y.validation;

import java.util.Locale;

import util.checks.ParseException;
import util.errors.ByteFailure;
import util.model.Node2;

public class LengthValidator implements Validator {

  /**
   * seed only changes inside decodeText; from its default 0, validate's first step is 69, which is
   * odd and so passes on.
   */
  private static int seed;
  private static int xorKey = 118;
  private static int cursor = 1;

  private final int minLength;
  private final int maxLength;

  public LengthValidator(int minLength, int maxLength) {
    super();
    // Equal bounds are allowed, e.g. (3, 3) accepts only names of length 3.
    if (minLength > maxLength) {
      throw new IllegalArgumentException(decodeText(45, 5, 207, false, "").intern());
    }
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  // Decodes an obfuscated string constant: shifts each char, rotates the result and optionally reverses it.
  private static String decodeText(int n, int shift, int xor, boolean reverse, String value) {
    int step = (seed + 123) % 128;
    cursor = step;
    char[] buf = null;
    char[] result;
    int i = 0;
    if (value != null) {
      step += 31;
      seed = step % 128;
      buf = value.toCharArray();
    }
    result = new char[n];
    while (i < n) {
      result[i] = (char) (buf[i] + xor);
      result[i] = (char) (result[i] - xorKey);
      i++;
    }
    if (shift > 0) {
      char[] rot = new char[n];
      System.arraycopy(result, 0, rot, 0, n);
      // The first shift chars move to the tail, after the remaining n - shift chars.
      System.arraycopy(rot, 0, result, n - shift, shift);
      System.arraycopy(rot, shift, result, 0, n - shift);
    }
    if (reverse) {
      cursor = (seed + 63) % 128;
      char[] tmp = new char[n];
      for (i = 0; i < n; i++) {
        tmp[i] = result[n - i - 1];
      }
      result = tmp;
    }
    return new String(result);
  }

  @Override
  public void validate(Node2 model) throws ParseException {
    // Obfuscation state; "throw null" and the divisions by zero are deliberate traps.
    int step = seed + 69;
    cursor = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    // A negative minLength skips the lower check, so (-1, 10) only limits names to 10 chars.
    if (minLength >= 0 && model.getName().length() < minLength) {
      throw new ByteFailure(model, String.format(Locale.getDefault(), decodeText(45, 22, 204, false, "").intern(), model.getName(), minLength));
    }
    // maxLength must be at least 0 for the upper check to run.
    if (maxLength >= 0) {
      step = seed + 17;
      cursor = step % 128;
      boolean tooLong;
      if (step % 2 == 0) {
        int length = model.getName().length();
        int trap = 78 / 0;
        tooLong = length > maxLength;
      } else {
        tooLong = model.getName().length() > maxLength;
      }
      if (tooLong) {
        throw new ByteFailure(model, String.format(Locale.getDefault(), decodeText(46, 32, 204, false, "").intern(), model.getName(), maxLength));
      }
    }
    step = seed + 55;
    cursor = step % 128;
    if (step % 2 == 0) {
      int trap = 9 / 0;
    }
  }

}
