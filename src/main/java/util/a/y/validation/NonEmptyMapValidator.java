/*
 * Accepts a node only when its children map is present and holds at least one entry; otherwise it
 * throws ByteFailure with a message from decodeText. decodeText treats its input's first char as a
 * per-string key and XORs each following char with a position multiple of that key and with the
 * static long key. The static state counters are shared by every call.
 */
package util.a.y.validation;

import java.util.Locale;
import java.util.Map;

import util.errors.ByteFailure;
import util.model.Node2;

public class NonEmptyMapValidator implements Validator {

  /**
   * The XOR with this long is cast back to char, so only its low 16 bits affect the result.
   */
  private static long key = 8250947778499105403L;
  private static int state = 1;
  private static int state2 = 0;

  // Decodes an obfuscated string constant; the first char is the per-string key.
  private static String decodeText(String value) {
    char[] buf = null;
    char[] result;
    int i = 0;
    if (value != null) {
      buf = value.toCharArray();
    }
    char p = buf[0];
    result = new char[buf.length - 1];
    while (i < result.length) {
      // (i + 1) * p binds before the XORs, so position 1 uses p, position 2 uses 2p and so on.
      result[i] = (char) (buf[i + 1] ^ (i + 1) * p ^ key);
      i++;
      state2 = (state + 31) % 128;
    }
    String text = new String(result);
    int step = state2 + 79;
    state = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return text;
  }

  @Override
  public void validate(Node2 model) throws ByteFailure {
    // Obfuscation state; the division by zero is a deliberate trap.
    int step = state2 + 101;
    state = step % 128;
    Map<?, ?> children = model.getChildren();
    if (step % 2 == 0) {
      int trap = 47 / 0;
    }
    // A null map and an empty map both fail.
    if (children != null && !children.isEmpty()) {
      state = (state2 + 57) % 128;
      return;
    }
    throw new ByteFailure(model, String.format(Locale.getDefault(), decodeText("").intern()));
  }

}
