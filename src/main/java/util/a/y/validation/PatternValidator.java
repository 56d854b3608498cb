/*
 * Compiles a regex once in the constructor and accepts a node only when its whole name matches it.
 * A null regex or a null node raises IllegalArgumentException, and a mismatch throws ByteFailure
 * carrying the pattern text. Messages come from decodeText, which unpacks int pairs into chars and
 * passes them through BlockCipher.processBlock with the static keys.
 */
package util.a.y.validation;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.errors.ByteFailure;
import util.model.Node2;
import util.crypto.block.BlockCipher;

public class PatternValidator implements Validator {

  private static int seed = 1;
  private static int state = 0;
  private static int[] keys = {};

  private final Pattern pattern;

  public PatternValidator(String regex) {
    super();
    if (regex != null) {
      pattern = Pattern.compile(regex);
    } else {
      throw new IllegalArgumentException(decodeText(new int[] {}, 35).intern());
    }
  }

  // Decodes an obfuscated string constant packed as pairs of ints, four chars per pair.
  private static String decodeText(int[] lt, int numChars) {
    char[] larr = new char[lt.length << 1];
    // The keys are cloned on each call so that processBlock works on its own array and the shared
    // one stays the same.
    int[] lk = keys.clone();

    for (int i = 0; i < lt.length; i += 2) {
      state = (seed + 77) % 128;
      int v0 = lt[i];
      int v1 = lt[i + 1];
      // Each int gives two chars, high half then low half; e.g. v0 = 0x00410042 yields 0x0041 and
      // 0x0042.
      char[] carr = new char[] {(char) (v0 >> 16), (char) v0, (char) (v1 >> 16), (char) v1};
      BlockCipher.processBlock(carr, lk, false);
      int li = i << 1;
      larr[li] = carr[0];
      larr[li + 1] = carr[1];
      larr[li + 2] = carr[2];
      larr[li + 3] = carr[3];
    }
    // Only the first numChars chars are kept, which drops the padding from the last block.
    String text = new String(larr, 0, numChars);
    int step = seed + 109;
    state = step % 128;
    if (step % 2 != 0) {
      int trap = 79 / 0;
    }
    return text;
  }

  @Override
  public void validate(Node2 model) throws ByteFailure {
    state = (seed + 7) % 128;
    if (model == null) {
      throw new IllegalArgumentException(decodeText(new int[] {}, 32).intern());
    }
    // matches requires the entire name to match, so the name "abc" fails against the pattern "b".
    Matcher matcher = pattern.matcher(model.getName());
    if (!matcher.matches()) {
      throw new ByteFailure(model, String.format(Locale.getDefault(), decodeText(new int[] {}, 38).intern(), matcher.pattern().pattern()));
    }
    seed = (state + 105) % 128;
  }

}
