/*
 * Defines a runtime exception with an int code (default 100) and a detail string, whose label and
 * default detail are built at run time from packed int arrays. decodeBlocks splits each int into
 * two chars and passes every four chars through BlockCipher.processBlock with a fresh copy of the
 * static key table. decodeString then permutes the chars with CharCipher.permute and the static
 * mask, rewrites each char from position 4 on, and returns everything after the first four. The
 * static counters index, phase, cursor and flag are updated mod 128 by every method, and their
 * parity chooses which branch decodeString takes.
 */
package util.fault;

import util.crypto.block.BlockCipher;
import util.crypto.block.CharCipher;

public class DecodeException extends RuntimeException {
    /**
     * Filled by initKeyTable in the static initializer. Each decode clones it, so whatever
     * processBlock does to its key cannot carry over into the next call.
     */
    private static int[] keyTable;

    private static int index;

    private static int cursor;

    private static int flag;

    /**
     * Set once in the static initializer; it is the permutation seed and is also folded into every
     * rewritten char.
     */
    private static long mask;

    private static int phase;
    /**
     * Ten ints give twenty chars, which decodeBlocks trims to 17; decodeString then drops the
     * first four, so thirteen chars reach the field if the permutation keeps the length.
     */
    private final String label = decodeString(decodeBlocks(new int[] { 1220304052, 1810952575, 1818580233, -641355393, -1636320593, 1923757131, -967558241, 1887910948, -1023817330, 1647947244 }, 17).intern()).intern();
    private int code = 100;
    private String detail;
    
    public DecodeException() {
        // Same input as label, so a no-argument instance gets a detail equal to its label.
        detail = decodeString(decodeBlocks(new int[] { 1220304052, 1810952575, 1818580233, -641355393, -1636320593, 1923757131, -967558241, 1887910948, -1023817330, 1647947244 }, 17).intern()).intern();
    }
    
    // Decrypts pairs of packed ints into four characters each with a copy of the key table.
    private static String decodeBlocks(int[] blocks, int length) {
        phase = (index + 115) % 128;
        // Each int yields two chars, so the ten-int array gives twenty. blocks must have an even
        // length because blocks[i + 1] is read, and length may not exceed twice that count or the
        // String constructor throws.
        char[] output = new char[blocks.length << 1];
        int[] key = (int[])keyTable.clone();
        for (int i = 0; i < blocks.length; i += 2) {
            index = (phase + 95) % 128;
            int high = blocks[i], low = blocks[i + 1];
            // The shift by 16 keeps the upper half and the char cast keeps the lower half. For
            // example, a pair fills block with high-upper, high-lower, low-upper and low-lower.
            char[] block = { (char)(high >> 16), (char)high, (char)(low >> 16), (char)low };
            // The results are read back from the same block array, so processBlock has to leave
            // its output in that array.
            BlockCipher.processBlock(block, key, false);
            // Pair i lands at 2i; for example, the ints at 2 and 3 fill output[4..7].
            int offset = i << 1;
            output[offset] = block[0];
            output[offset + 1] = block[1];
            output[offset + 2] = block[2];
            output[offset + 3] = block[3];
        } 
        // Drops the padding tail; with length 17, the last three of twenty chars are discarded.
        return new String(output, 0, length);
    }
    static {
        phase = 1;
        // Must run before any instance is built, since decodeBlocks clones keyTable.
        initKeyTable();
        cursor = 0;
        flag = 1;
        mask = 5071832366710910542L;
        int i = index;
        int j = i & 0x47;
        int k = -(-(i ^ 0x47 | j));
        int m = (j & k) + (k | j);
        phase = m % 128;
        if (m % 2 == 0) {
            int trap = 56 / 0;
        }
    }
    
    // Shuffles the decrypted characters, mixes each one after the first four and returns the rest.
    private static String decodeString(String paramString) {
        Object source = paramString;
        int j = index;
        int k = j & 0x3F;
        int m = ~k & (j | 0x3F);
        int n = -(-(k << 1));
        phase = ((m & n) + (n | m)) % 128;
        k = j | 0x2D;
        int seed = ((k << 1) - (~(j & 0x2D) & k)) % 128;
        phase = seed;
        k = ((seed | 4) << 1) - (seed ^ 4);
        int rolled = (~k + (k << 1)) % 128;
        index = rolled;
        int hasChars;
        // For non-null input, hasChars is chosen by the parity of a value derived from the shared
        // counters.
        if (paramString != null) {
            index = ((seed & ~0x1D | ~seed & 0x1D) + ((seed & 0x1D) << 1)) % 128;
            k = (seed ^ 0x72) + ((seed & 0x72) << 1);
            m = ~k + (k << 1);
            index = m % 128;
            if (m % 2 == 0) {
                hasChars = 1;
            } else {
                hasChars = 0;
            } 
        } else {
            rolled += 73;
            phase = rolled % 128;
            hasChars = 0;
        } 
        if (hasChars == 1) {
            source = paramString.toCharArray();
            j = phase;
            k = j & 0x29;
            m = (j ^ 0x29 | k) << 1;
            n = -((j | 0x29) & ~k);
            index = ((m & n) + (n | m)) % 128;
        } 
        char[] chars = (char[]) source;
        // The permuted array is the one rewritten below, and its length sets both the loop bound
        // and the returned length.
        char[] decoded = CharCipher.permute(mask, chars);
        j = index;
        k = j & ~0x5F | ~j & 0x5F;
        m = -(-((j & 0x5F) << 1));
        phase = ((k ^ m) + ((m & k) << 1)) % 128;
        // Starts at 4 because the first four chars serve only as key chars (pos % 4) and are cut
        // off the result.
        int pos = 4;
        while (true) {
            int finished;
            if (pos < decoded.length) {
                j = (phase + 17) % 128;
                index = j;
                phase = ((j & ~7 | ~j & 7) + ((j & 7) << 1)) % 128;
                finished = 0;
            } else {
                j = index;
                k = j & 0x5D;
                m = -(-(j | 0x5D));
                n = ((k ^ m) + ((m & k) << 1)) % 128;
                phase = n;
                k = n & 0x23;
                m = (n ^ 0x23 | k) << 1;
                int r = -(~k & (n | 0x23));
                j = (m & r) + (m | r);
                index = j % 128;
                finished = (j % 2 != 0 ? 0 : 1) != 1 ? 0 : 1;
                k = n & 0x29;
                index = (((n ^ 0x29 | k) << 1) - ((n | 0x29) & ~k)) % 128;
            } 
            if (finished != 0) {
                int length;
                // The length expression reduces to length - 4; for example, with length 13 it
                // gives (-3 << 1) - (-15) = 9.
                String str = new String(decoded, 4,
                        (((length = decoded.length) ^ 0xFFFFFFFC | length & ~3) << 1) - (~length & ~3 | length & 3));
                j = index;
                phase = (((j | 2) << 1) - (j ^ 2) - 1) % 128;
                return str;
            } 
            // The parity of flag + 113 chooses between the two rewriting branches, and flag itself
            // is advanced at the bottom of the loop.
            j = flag + 113;
            int step = j % 128;
            cursor = step;
            int next;
            if (j % 2 != 0) {
                k = phase;
                index = (((k | 0x68) << 1) - (k ^ 0x68) - 1) % 128;
                char first = decoded[pos];
                char second = decoded[pos % 4];
                // The first operand reduces to first XOR second, and the subtrahend is (pos + 4) |
                // mask. The long result is cut to its low 16 bits by the char cast.
                decoded[pos] = (char) (int) ((~first & second | ~second & first) - ((pos ^ 4) + ((pos & 4) << 1) | mask));
                m = pos & ~0xF;
                pos = -2 - ~(m + (pos ^ 0xFFFFFFF0 | m) + 36);
                m = k & 0x49;
                n = k ^ 0x49 | m;
                next = (m & n) + (n | m);
            } else {
                k = index;
                m = (k ^ 0x66) + ((k & 0x66) << 1);
                n = ~m + (m << 1);
                int r = n % 128;
                phase = r;
                if ((n % 2 == 0 ? 1 : 0) != 0) {
                    int shift = pos % 4;
                    char first = decoded[pos];
                    char second = decoded[pos >>> 3];
                    int onlyFirst = ~second & first;
                    int onlySecond = ~first & second;
                    // The left operand reduces to first XOR second. Unlike the other branches, the
                    // key char here comes from decoded[pos >>> 3].
                    decoded[pos] = (char) (int) ((onlySecond & onlyFirst | onlyFirst ^ onlySecond) & shift - mask);
                    int low = pos & 0x3F;
                    int sum = low - ~(pos ^ 0x3F | low) - 1;
                    pos = (sum ^ 0xFFFFFFDC) + ((sum & ~0x23) << 1);
                } else {
                    char first = decoded[pos];
                    char second = decoded[pos % 4];
                    int both = first & second;
                    // The expression reduces to (first ^ second) ^ ((pos - 4) * mask), because
                    // (pos | ~3) * 2 - (pos ^ ~3) equals pos + ~3.
                    decoded[pos] = (char) (int) ((first ^ second | both) & ~both
                            ^ (((pos | 0xFFFFFFFC) << 1) - (pos ^ 0xFFFFFFFC)) * mask);
                    int doubled = (pos ^ 0x7E | pos & 0x7E) << 1;
                    int negated = -(~pos & 0x7E | pos & ~0x7E);
                    int sum = (doubled & negated) + (negated | doubled);
                    int masked = sum & ~0x7C;
                    // doubled + negated equals pos + 126, and the final expression equals sum -
                    // 125, so this branch advances pos by exactly one.
                    pos = ((sum ^ 0xFFFFFF83 | masked) << 1) - ~-(~masked & (sum | 0xFFFFFF83)) - 1;
                } 
                int flipped = r & ~9 | ~r & 9;
                int carry = (r & 9) << 1;
                // This equals flipped + carry, which is r + 9, so index becomes (r + 9) % 128.
                next = ((flipped | carry) << 1) - (flipped ^ carry);
            } 
            index = next % 128;
            j = ((step | 9) << 1) - (step ^ 9);
            // flag becomes (step + 9) % 128, and an even sum skips the extra counter mixing below.
            flag = j % 128;
            if (j % 2 == 0) {
                k = (phase + 109) % 128;
                index = k;
                m = k & 0x35;
                n = k ^ 0x35 | m;
                phase = ((m ^ n) + ((n & m) << 1)) % 128;
                continue;
            } 
            k = (index + 63) % 128;
            phase = k;
            index = ((k & 0x56) + (k | 0x56) - 1) % 128;
        }
    }
    
    public DecodeException(int paramInt, String paramString) {
        decodeString(decodeBlocks(new int[] { 1220304052, 1810952575, 1818580233, -641355393, -1636320593, 1923757131, -967558241, 1887910948, -1023817330, 1647947244 }, 17).intern()).intern();
        code = paramInt;
        detail = paramString;
    }
    
    public static void initKeyTable() {
        keyTable = new int[] { -1520801259, 809255402, 345961111, -1112670261, -1152414581, -740537794, 222673292, -1725655822, -912945090, 7146782, 737711132, -587340030, 1420091904, -547331798, -1544637802, -1763053762, 852441699, 1129740815 };
    }
}
