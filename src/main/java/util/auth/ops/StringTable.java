/*
 * Fills three one-element label arrays at class load by running each input through
 * CharCipher.permute with key and then XOR-unmasking it; the static block calls initKey first so
 * decode never sees key unset.
 */
package util.auth.ops;

import util.crypto.block.CharCipher;

class StringTable {

  public static final String[] labelsA;
  public static final String[] labelsB;
  public static final String[] labelsC;

  private static long key;

  static {
    initKey();
    labelsA = new String[] {decode("").intern()};
    labelsB = new String[] {decode("").intern()};
    labelsC = new String[] {decode("").intern()};
  }

  public static void initKey() {
    key = 1963753449219541019L;
  }

  private static String decode(String encoded) {
    char[] chars = encoded == null ? null : encoded.toCharArray();
    char[] decoded = CharCipher.permute(key, chars);

    // Only indices 4 onward change, so the four seed chars stay intact for later positions.
    for (int i = 4; i < decoded.length; i++) {
      decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (long) (i - 4) * key);
    }

    // the first four chars only seed the decoding
    return new String(decoded, 4, decoded.length - 4);
  }
}
