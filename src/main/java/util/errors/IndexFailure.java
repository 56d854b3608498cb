/*
 * Defines a parse error with code 7 that reports an index bound and a field name. It uses a
 * single-bound pattern when min equals max and a two-bound pattern otherwise. The FieldType
 * constructor passes its first, second and text values on to the three-argument form. decode maps
 * each input unit, from last to first, through a static char table minus a bias, choosing bytes,
 * chars or codes by static flags. sneakyThrow rethrows any throwable from decode unchanged.
 */
package util.errors;

import java.util.Locale;

import util.checks.ParseException;
import util.descriptor.FieldType;

public class IndexFailure extends ParseException {

    private static int phase = 1;
    private static int state = 0;
    private static char[] table = {};
    private static int seed = 0xc7;
    private static boolean byteMode = true;
    private static boolean charMode = true;

    /**
     * fieldType must be non-null, because its three getters supply min, max and field.
     */
    public IndexFailure(FieldType fieldType) {
        this(fieldType.getFirst(), fieldType.getSecond(), fieldType.getText());
    }

    // Decodes an obfuscated string through a lookup table, reading the source from its end.
    private static String decode(int offset, int[] codes, String text, String encoded) {
        try {
            // A charset name the JVM does not support throws UnsupportedEncodingException, which
            // the catch rethrows unchecked.
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] chars = null;
            if (text != null) {
                chars = text.toCharArray();
                phase = (state + 27) % 128;
            }
            char[] lookup = table;
            int bias = seed;
            int index = 0;
            if (byteMode) {
                int step = state + 49;
                phase = step % 128;
                int length;
                char[] result;
                if (step % 2 == 0) {
                    length = bytes.length;
                    result = new char[length];
                    index = 1;
                } else {
                    length = bytes.length;
                    result = new char[length];
                }
                for (; index < length; index++) {
                    // For length 4, result[0] reads bytes[3]; byte mode adds offset to each byte.
                    result[index] = (char) (lookup[bytes[length - 1 - index] + offset] - bias);
                }
                String decoded = new String(result);
                state = (phase + 23) % 128;
                return decoded;
            }
            if (charMode) {
                int length = chars.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    // Char mode subtracts offset from each char.
                    result[index] = (char) (lookup[chars[length - 1 - index] - offset] - bias);
                }
                return new String(result);
            }
            // This path runs only when both flags are false, and codes must then be non-null.
            int length = codes.length;
            char[] result = new char[length];
            phase = (state + 121) % 128;
            for (; index < length; index++) {
                state = (phase + 41) % 128;
                result[index] = (char) (lookup[codes[length - 1 - index] - offset] - bias);
            }
            return new String(result);
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    public IndexFailure(int min, int max, String field) {
        // For min = max = 3 the pattern gets (3, field); for min 1 and max 5 it gets (1, 5,
        // field).
        super(7, min == max ? String.format(Locale.getDefault(),
                decode(127, null, null, "").intern(), min, field)
                : String.format(Locale.getDefault(),
                decode(127, null, null, "").intern(), min, max, field));
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the thrown object leaves unchanged.
        throw (T) thrown;
    }

}
