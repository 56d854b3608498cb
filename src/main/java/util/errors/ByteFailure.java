/*
 * Defines a parse error with code 8 that keeps a node and builds its message at construction time.
 * The message comes from a pattern returned by decode, formatted with the node's id and a caller
 * message. decode maps each input unit, taken from last to first, through a static char table and
 * subtracts a static bias. Static flags choose its input: bytes of encoded first, then chars of
 * text, then the int codes. decode also updates the static counters phase and state on each call,
 * and sneakyThrow rethrows any throwable it raises unchanged.
 */
package util.errors;

import java.util.Locale;

import util.checks.ParseException;
import util.model.Node2;

public class ByteFailure extends ParseException {

    /**
     * phase and state are shared by every call to decode, which rewrites them as it runs.
     */
    private static int phase = 1;
    private static int state = 0;
    /**
     * decode indexes this shared table by each input unit after adjusting it by offset.
     */
    private static char[] table = {};
    /**
     * The bias is subtracted from every table entry that decode looks up.
     */
    private static int seed = 0x47;
    /**
     * When byteMode is true, decode reads only the bytes of encoded and ignores text and codes.
     */
    private static boolean byteMode = true;
    private static boolean charMode = true;

    /**
     * Holds the node passed to the constructor.
     */
    private final Node2 side;

    // Decodes an obfuscated string through a lookup table, reading the source from its end.
    static private String decode(int offset, int[] codes, String text, String encoded) {
        try {
            int step = state + 31;
            phase = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            // ISO-8859-1 gives one byte per char, and Java bytes are signed, so a byte of -1 with
            // offset 127 indexes table[126].
            byte[] bytes = encoded != null ? encoded.getBytes("ISO-8859-1") : null;
            int index = 0;
            char[] chars = null;
            if (text != null) {
                int branch = phase + 101;
                state = branch % 128;
                if (branch % 2 != 0) {
                    chars = text.toCharArray();
                    int trap = 54 / 0;
                } else {
                    chars = text.toCharArray();
                }
            }
            char[] lookup = table;
            int bias = seed;
            if (byteMode) {
                int length = bytes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    // The source is read from its end: for length 3, result[0] comes from bytes[2]
                    // and result[2] from bytes[0].
                    result[index] = (char) (lookup[bytes[length - 1 - index] + offset] - bias);
                }
                return new String(result);
            }
            // Char mode subtracts offset from each unit, where byte mode adds it.
            if (charMode) {
                int current = phase;
                state = (current + 19) % 128;
                int length = chars.length;
                char[] result = new char[length];
                state = (current + 77) % 128;
                while (index < length) {
                    result[index] = (char) (lookup[chars[length - 1 - index] - offset] - bias);
                    index++;
                    phase = (state + 9) % 128;
                }
                return new String(result);
            }
            // The codes array is reached only when both flags are false, and it must then be
            // non-null.
            int length = codes.length;
            char[] result = new char[length];
            for (; index < length; index++) {
                result[index] = (char) (lookup[codes[length - 1 - index] - offset] - bias);
            }
            return new String(result);
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    public ByteFailure(Node2 desc, String msg) {
        // desc must be non-null because getId is called on it; the pattern takes the id first and
        // msg second.
        super(8, String.format(Locale.getDefault(),
                decode(127, null, null, "").intern(), desc.getId(), msg));
        this.side = desc;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
