/*
 * Checked exception whose message is a format pattern, produced by the private decode and filled
 * in with the given integer under the default locale.
 */
package util.text.errors;

import java.util.Locale;

public class CodeException extends java.lang.Exception {
    // Rolling state checked while decoding.
    private static int counter = 1;
    private static int shadow;

    private static long key = 6342111766685571802L;

    public CodeException(int n) {
        super(String.format(Locale.getDefault(), decode("").intern(), n));
    }

    // Decodes an embedded message string.
    private static String decode(String text) {
        char[] cs = null;
        if (text != null) {
            counter = (shadow + 1) % 128;
            cs = text.toCharArray();
            counter = (shadow + 93) % 128;
        }
        // The first char serves only as a multiplier. The char at index i is XORed with i times it
        // and with key, keeping the low 16 bits, so the output is one char shorter than the input.
        char c = cs[0];
        char[] chars = new char[cs.length - 1];
        for (int i = 1; i < cs.length; i++) {
            chars[i - 1] = (char) (int) (cs[i] ^ i * c ^ key);
        }
        return new String(chars);
    }
}
