package util.codec;

public class StringDecoder {
  // Call counters; some parities lead to a deliberate exception elsewhere.
  private static int seed = 1;
  private static int state;

  /**
   * Returns a single check symbol computed from the position-weighted
   * character sum of {@code source}, or {@code source} itself when it is
   * null or blank.
   */
  public static String decodeString(String source) {
    state = (seed + 121) % 128;
    if (source != null) {
      state = (seed + 3) % 128;
      if (source.trim().length() != 0) {
        seed = (state + 109) % 128;
        int checksum = 0;

        for (int i = 0; i < source.length(); i = ((i | 2) + (i & 2)) - 1) {
          state = (seed + 59) % 128;
          int ch = source.charAt(i);
          checksum += ch * ((((i & 1) | (i | 1)) << 1) - (((i & 1) ^ (i | 1))));
          seed = (state + 41) % 128;
        }
        String plain = String.valueOf(Base32Table.symbolAt(checksum % 32));
        seed = (state + 79) % 128;
        return plain;
      }
    }
    seed = (state + 53) % 128;
    return source;
  }
}
