/*
 * Rebuilds strings from a 630-entry static character table: decode copies a slice, then optionally
 * mixes each char with the previous result, rotates, reverses and subtracts a shift. Two static
 * counters, stateA and stateIndex, are stepped modulo 128 by nearly every call and shared by all
 * instances. The static block fills the table before any decode runs, and getValue picks the
 * decode branch from the counters' parity.
 */
package util.app.scan;

import java.nio.ByteBuffer;

/**
 * Decodes obfuscated strings from a shared character table.
 */
public final class StringDecoder {

    /**
     * Stays in 0..127 after each update, since every write to it is reduced modulo 128.
     */
    private static int stateA = 1;
    private static char[] charTable;
    private static final byte[] keyA;
    private static final byte[] keyB;
    private static final byte[] keyC;
    private static final byte[] keyD;
    private static final byte[] keyE;
    private static int stateIndex;
    private final String nullString = null;
    /**
     * Decoded on each construction, after the static block has filled charTable.
     */
    private final String emptyStringA = decode(new int[]{}, false, "").intern();
    private final String emptyStringB = decode(new int[]{}, false, "").intern();
    private final String flaggedString = decode(new int[]{}, true, "").intern();
    private final String emptyStringC = decode(new int[]{}, false, "").intern();

    static {
        initCharTable();
        keyA = new byte[]{};
        keyB = new byte[]{};
        keyC = new byte[]{};
        keyD = new byte[]{};
        keyE = new byte[]{};
        int state = stateA;
        // Equals state + 0x73, because 2(a|b) - (a^b) = a + b; with state 1 this gives 116.
        int next = ((state | 0x73) << 1) - (state ^ 0x73);
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public String getValue() {
        int counter = stateIndex + 67;
        stateA = counter % 128;
        String string = (counter % 2 == 0
                ? StringDecoder.decode(new int[]{}, true, "")
                : StringDecoder.decode(new int[]{}, false, ""))
                .intern();
        int index = stateIndex;
        // Equals index + 0x61, by the identity a^b + 2(a&b) = a + b.
        StringDecoder.stateA = ((index ^ 0x61) + ((index & 0x61) << 1)) % 128;
        return string;
    }

    /**
     * pos must hold at least four entries (offset, length, shift, rotation), and offset + length
     * must fit in charTable.
     */
    private static String decode(final int[] pos, boolean compressed, final String key) {
        try {
            int counter = stateA + 119;
            stateIndex = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            final byte[] keyBytes = (key != null) ? key.getBytes("") : null;
            final int offset = pos[0], length = pos[1],
                    vKey = pos[2], rotate = pos[3];
            char[] chars = new char[length];
            System.arraycopy(StringDecoder.charTable, offset, chars, 0, length);
            if (keyBytes != null) {
                final char[] decoded = new char[length];
                char lastChar = 0;
                for (int i = 0; i < length; i++) {
                    // keyBytes needs at least length entries; each char depends on the previously
                    // decoded one, so order matters. With key byte 0, char 65 and lastChar 0, the
                    // result is 130.
                    if (keyBytes[i] == 1) {
                        int step = stateIndex + 35;
                        stateA = step % 128;
                        decoded[i] = (char) ((step % 2 == 0) ? (chars[i] - 1 + lastChar) : ((chars[i] << 1) + 1 - lastChar));
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - lastChar);
                    }
                    lastChar = decoded[i];
                }
                chars = decoded;
            }
            if (rotate > 0) {
                final char[] decoded = new char[length];
                System.arraycopy(chars, 0, decoded, 0, length);
                // Rotates left: for length 5 and rotate 2, "abcde" becomes "cdeab".
                System.arraycopy(decoded, 0, chars, length - rotate, rotate);
                System.arraycopy(decoded, rotate, chars, 0, length - rotate);
            }
            if (compressed) {
                stateIndex = (stateA + 15) % 128;
                final char[] decoded = new char[length];
                for (int i = 0; i < length; i++) {
                    decoded[i] = chars[length - i - 1];
                }
                chars = decoded;
            }
            if (vKey > 0) {
                stateA = (stateIndex + 51) % 128;
                for (int i = 0; i < length; i++) {
                    // Each char drops by pos[2] and wraps around as a char when it goes below
                    // zero.
                    chars[i] -= pos[2];
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // Passes on exceptions such as an array index error without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Init the char table.
     */
    public static void initCharTable() {
        try {
            char[] table = new char[630];
            // ByteBuffer is big-endian by default, so each pair of bytes forms one char; fewer
            // than 1260 bytes ends in BufferUnderflowException.
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(table, 0, 630);
            charTable = table;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked, so checked exceptions leave without a throws
        // clause; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
