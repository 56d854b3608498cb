package util.a.y.field;

import java.math.BigInteger;

import util.crypto.block.CharMixer;

/**
 * Creates {@link Element2} and {@link FieldElement} instances.
 */
public abstract class FieldFactory {

  private static char xorKey;
  private static int offset;
  private static long mixKey;

  static {
    
    resetStatics();
    
  }

  static final Element2 TWO = new BigIntegerElement(BigInteger.valueOf(2));

  static final Element2 THREE = new BigIntegerElement(BigInteger.valueOf(3));

  /**
   * Returns the element for a value with at least two bits; 2 and 3 are shared instances.
   */
  public static Element2 elementOf(BigInteger arg) {
    final int bitLength = arg.bitLength();
    final int signum = arg.signum();
    if (signum <= 0 || bitLength < 2) throw new IllegalArgumentException(decodeString("", '\u9c8a', "\0\0\0\0", -212731477, "").intern());
    if (bitLength < 3) {
      final int intValue = arg.intValue();
      if (intValue == 2) return TWO;
      if (intValue == 3) return THREE; 
    }
    return new BigIntegerElement(arg);
  }

  /**
   * Builds an element over {@link #TWO} from the given values.
   * @param coefficients a strictly increasing array starting with zero.
   */
  public static FieldElement fromSequence(final int[] coefficients) {
    if (coefficients[0] != 0) throw new IllegalArgumentException(decodeString("", '\uf99b', "\0\0\0\0", 0, "").intern());
    for (int i = 1; i < coefficients.length; ++i) {
      if (coefficients[i] <= coefficients[i - 1]) throw new IllegalArgumentException(decodeString("", '\u210f', "\0\0\0\0", 0, "").intern());
    }
    return new ElementWithField(TWO, new ArrayIntSequence(coefficients));
  }

  private static String decodeString(String data, char seed, String stateText, int shift, String keyText) {
    char shiftChar = (char) shift;

    char[] keyChars = keyText == null ? null : keyText.toCharArray();
    char[] stateChars = stateText == null ? null : stateText.toCharArray();

    char[] input = data.toCharArray();
    char[] key = (char[]) keyChars.clone();
    char[] state = (char[]) stateChars.clone();
    key[0] ^= seed;
    state[2] += shiftChar;
    final int length = input.length;
    final char[] result = new char[length];
    for (int i = 0; i < length; ++i) {
      // key and state are stepped before each character
      CharMixer.mix(key, state, i);
      result[i] = (char) (input[i] ^ key[(i + 3) % 4] ^ mixKey ^ offset ^ xorKey);
    }
    return new String(result);
  }

  public static void resetStatics() {
    
    xorKey = '\ua6ef';
    offset = 0;
    mixKey = 0L;

  }

}
