/*
 * Accepts a node when its byte id lies between minValue and maxValue inclusive, and otherwise
 * throws ByteFailure with a message built from decodeText and formatted with both bounds. The
 * static seed and state counters are shared by every instance and by both methods, which read and
 * advance them on each call. An even step value in either method ends it with NullPointerException
 * from throw null before any result.
 */
package util.a.y.validation;

import java.util.Locale;

import util.checks.ParseException;
import util.errors.ByteFailure;
import util.model.Node2;
import util.crypto.block.CharMath;

public class ByteRangeValidator implements Validator {

  /**
   * Example: with state 0, validate computes step 61 (odd, so it continues), then seed 77, and on
   * a pass sets state to (77 + 61) % 128 = 10; an even state keeps both parity steps odd.
   */
  private static int seed = 1;
  private static int state = 0;
  private static char[] alpha;
  private static char size;

  static {
    // size is the grid width dim used to split each encoded char into a row and a column.
    size = 5;
    alpha = new char[] {
    };
  }

  private final int minValue;

  private final int maxValue;

  /**
   * Bounds are ints compared against a signed byte id, so with min 0 an id of -5 fails.
   */
  public ByteRangeValidator(int minValue, int maxValue) {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  // Decodes an obfuscated string constant with a digraph grid cipher.
  private static String decodeText(String enc, byte noise, int len) {
    char[] encoded = null;
    if (enc != null) {
      int step = state + 125;
      seed = step % 128;
      if (step % 2 == 0) {
        enc.toCharArray();
        throw null;
      }
      encoded = enc.toCharArray();
    }
    char[] ck = alpha;
    char dim = size;
    char[] dec = new char[len];
    int length = len;
    // An odd length decodes the last char alone by subtracting noise; e.g. len 5 handles index 4
    // this way, then pairs (0,1) and (2,3).
    if (length % 2 != 0) {
      dec[length - 1] = (char) (encoded[length - 1] - noise);
      length--;
    }
    if (length > 1) {
      seed = (state + 119) % 128;
      for (int i = 0; i < length; i += 2) {
        char a = encoded[i];
        char b = encoded[i + 1];
        if (a == b) {
          state = (seed + 83) % 128;
          dec[i] = (char) (a - noise);
          dec[i + 1] = (char) (b - noise);
        } else {
          int ra = CharMath.divide(a, dim);
          int ca = CharMath.remainder(a, dim);
          int rb = CharMath.divide(b, dim);
          int cb = CharMath.remainder(b, dim);
          int na = -1, nb = -1;
          // Same column: each char takes the cell from its previous row.
          if (ca == cb) {
            na = CharMath.previousIndex(ra, dim);
            nb = CharMath.previousIndex(rb, dim);
            na = CharMath.multiplyAdd(na, ca, dim);
            nb = CharMath.multiplyAdd(nb, cb, dim);
            dec[i] = ck[na];
            dec[i + 1] = ck[nb];
          } else if (ra == rb) {
            na = CharMath.previousIndex(ca, dim);
            nb = CharMath.previousIndex(cb, dim);
            na = CharMath.multiplyAdd(ra, na, dim);
            nb = CharMath.multiplyAdd(rb, nb, dim);
            dec[i] = ck[na];
            dec[i + 1] = ck[nb];
          } else {
            na = CharMath.multiplyAdd(ra, cb, dim);
            nb = CharMath.multiplyAdd(rb, ca, dim);
            dec[i] = ck[na];
            dec[i + 1] = ck[nb];
          }
        }
      }
    }
    return new String(dec);
  }

  @Override
  public void validate(Node2 model) throws ParseException {
    // Obfuscation state; "throw null" is a deliberate trap.
    int step = state + 61;
    seed = step % 128;
    if (step % 2 == 0) {
      model.getId();
      throw null;
    }
    byte id = model.getId();
    // Both ends are inclusive: with min 0 and max 10, id 10 passes and id 11 throws.
    if (id >= minValue) {
      int next = state + 77;
      seed = next % 128;
      if (next % 2 == 0) {
        throw null;
      }
      if (maxValue >= id) {
        state = (seed + 61) % 128;
        return;
      }
    }
    throw new ByteFailure(model, String.format(Locale.getDefault(), decodeText("", (byte) 72, 36).intern(), minValue, maxValue));
  }

}
