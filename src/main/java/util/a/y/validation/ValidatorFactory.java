/*
 * Builds a fixed table that maps each EndpointKind to a shared Validator, and creates fresh
 * length, byte-range and pattern validators on request. The static initializer calls initState
 * first, then decodes two regexes for the FIRST and SECOND pattern validators, maps THIRD to null
 * and FOURTH to a NonEmptyMapValidator, and freezes the table. The static counter and state fields
 * are shared and advanced by every method.
 */
package util.a.y.validation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import util.descriptor.EndpointKind;
import util.crypto.block.CharMixer;

public class ValidatorFactory {

  private static char offload;
  private static int state;
  private static int slant;
  private static long salt;
  private static final Map<EndpointKind, Validator> validators;
  private static int counter;

  static {
    counter = 1;
    // This must come before decodeText, which XORs salt, slant and offload into every output char.
    initState();
    Map<EndpointKind, Validator> model = new HashMap<>();
    String oil3 = decodeText("", '\uafb8', "", 354873075, "");
    model.put(EndpointKind.FIRST, new PatternValidator(oil3.intern()));

    oil3 = decodeText("", '\u0884', "", 822531229, "");
    model.put(EndpointKind.SECOND, new PatternValidator(oil3.intern()));
    // THIRD is kept as a key with a null value, so getValidator returns null for it just as for an
    // absent kind, and callers must handle null.
    model.put(EndpointKind.THIRD, null);
    model.put(EndpointKind.FOURTH, new NonEmptyMapValidator());
    validators = Collections.unmodifiableMap(model);
    counter = (state + 3) % 128;
  }

  public Validator createLengthValidator(int min, int max) {
    Validator result = new LengthValidator(min, max);
    state = (counter + 109) % 128;
    return result;
  }

  public Validator createByteRangeValidator(int min, int max) {
    Validator result = new ByteRangeValidator(min, max);
    int step = counter + 117;
    state = step % 128;
    if (step % 2 != 0) {
      int trap = 94 / 0;
    }
    return result;
  }

  // Decodes an obfuscated string constant using a rolling four-char key.
  private static String decodeText(String oil, char schema1, String oil2, int rotation, String message) {
    int step = (counter + 59) % 128;
    state = step;
    char[] oili2 = null;
    if (message != null) {
      step += 33;
      counter = step % 128;
      oili2 = message.toCharArray();
    }
    char[] oili = null;
    if (oil2 != null) {
      state = (counter + 105) % 128;
      oili = oil2.toCharArray();
    }
    char[] oilo2 = null;
    if (oil != null) {
      oilo2 = oil.toCharArray();
      state = (counter + 3) % 128;
    }
    char[] winston = oili2.clone();
    char[] armor = oili.clone();
    winston[0] ^= schema1;
    armor[2] += rotation;
    int size = oilo2.length;
    char[] petrol = new char[size];
    for (int i = 0; i < size; i++) {
      counter = (state + 75) % 128;
      CharMixer.mix(winston, armor, i);
      // salt is a long but the cast keeps only its low 16 bits.
      petrol[i] = (char) (oilo2[i] ^ winston[(i + 3) % 4] ^ salt ^ slant ^ offload);
    }
    return new String(petrol);
  }

  public Validator getValidator(EndpointKind endpointType) {
    // Obfuscation state; "throw null" is a deliberate trap.
    int step = state + 89;
    counter = step % 128;
    // The same instance is handed out on every call for a kind; an even step throws
    // NullPointerException before it is returned.
    Validator result = validators.get(endpointType);
    if (step % 2 == 0) {
      throw null;
    }
    counter = (state + 111) % 128;
    return result;
  }

  public Validator createPatternValidator(String string) {
    Validator result = new PatternValidator(string);
    state = (counter + 51) % 128;
    return result;
  }

  /**
   * Assigns fixed values, so calling it again cannot change what decodeText produces.
   */
  public static void initState() {
    offload = 0;
    slant = 0;
    salt = 4267639201285812219L;
  }

}
