/*
 * Tests whether text is made only of ASCII letters and digits, or a byte array only of ASCII
 * digits. It also compares byte arrays, drops repeated characters from text, and turns integer
 * lists and decimal strings into byte arrays. The public methods update the static fields stateA
 * and stateB as they run, so every call, from any thread, shifts the values that later calls
 * branch on. toCharList builds on distinctChars. The private decodeString turns the byte table and
 * key fields into the text that toCharList and decimalToBytes use.
 */
package util.codec4;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.util.encoders.Hex;

// Character and number helpers. The two state fields are rolled on every step and pick branches.
public final class NumericCodec {
    /**
     * Each update sets this to the other field, or itself, plus a constant, reduced modulo 128.
     * Several methods branch on whether the new value is even or odd.
     */
    private static int stateA;
    /**
     * Starts at 1 while stateA starts at 0, so the two fields hold different values from the first
     * call on.
     */
    private static int stateB = 1;
    private static short[] shortData;
    /**
     * Read by decodeString from a position that depends on keyHigh and the offset argument. When
     * the length argument comes out as -1, the string's length is also taken from this table.
     */
    private static byte[] byteData = {0, -9, 7, 78, -69, 3, 66, -84, 5, 1, 0, 13, -2, 67, -84, 6, 9, -8, -8, 14, -11, 49, 0,
            0};
    /**
     * seedOffset is added to decodeString's length, whether that length comes from the argument or
     * from the table. keyHigh shifts every table position, and keyLow is added to base to form the
     * first character.
     */
    private static int seedOffset = 59;
    private static int keyHigh = 553609408;
    private static int keyLow = 1425729085;

    /**
     * Walks the characters in order and returns false at the first one that fails a range check.
     * Reaching the end returns true, so an empty string passes. A null string throws
     * NullPointerException from s.length().
     */
    public static boolean isAlphanumeric(String s) {
        int state = stateA;
        int low = state & 0x75;
        int mixed = state ^ 0x75 | low;
        // Equals (stateA + 117) % 128, because low | mixed is stateA | 0x75 and 2*(a|b) - (a^b) is
        // a + b.
        stateB = (((low | mixed) << 1) - (mixed ^ low)) % 128;
        int index = 0;
        while (index < s.length()) {
            int step = stateB + 115;
            stateA = step % 128;
            check: {
                char c;
                if (step % 2 != 0) {
                    c = s.charAt(index);
                    if (c < 'L') {
                        break check;
                    }
                } else {
                    c = s.charAt(index);
                    if (c < '0') {
                        break check;
                    }
                }
                // Above '9', a character must reach 'A' to go on, so ':' (58) through '@' (64) are
                // rejected here.
                if (c > '9') {
                    int current = stateA;
                    stateB = ((current & ~0x31 | ~current & 0x31) - ~((current & 0x31) << 1) - 1) % 128;
                    if (c < 'A') {
                        break check;
                    }
                }
                if (c > 'Z') {
                    int next = stateB + 125;
                    stateA = next % 128;
                    if (next % 2 != 0 ? c < 'T' : c < 'a') {
                        break check;
                    }
                }
                // A character up to 'z' that passed the lower checks is accepted; '{' and anything
                // above fall through to the false return.
                if (c <= 'z') {
                    // advances the index by one
                    int advanced = (index ^ 2) + ((index & 2) << 1);
                    // ~x + 2*x is x - 1, which takes back one of the two added above; for example,
                    // index 4 becomes 6 and then 5.
                    index = ~advanced + (advanced << 1);
                    int current = stateB;
                    int flipped = current & ~0x59 | ~current & 0x59;
                    int carry = (current & 0x59) << 1;
                    stateA = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
                    continue;
                }
            }
            // Every failed range check breaks out to this point.
            int current = stateB;
            int sum = (current & ~0x6f | ~current & 0x6f) + ((current & 0x6f) << 1);
            stateA = sum % 128;
            if (sum % 2 != 0) {
                int fail = 81 / 0;
            }
            return false;
        }
        int last = stateA + 117;
        stateB = last % 128;
        if (last % 2 == 0) {
            int fail = 22 / 0;
        }
        return true;
    }

    /**
     * Returns the distinct characters of s, boxed, in first-seen order; for example, "hello" gives
     * [h, e, l, o]. A null or empty string throws IllegalArgumentException. A string of only
     * whitespace gives an empty list, because distinctChars trims everything away.
     */
    public static ArrayList<Character> toCharList(String s) {
        ArrayList<Character> list = new ArrayList<>();
        int index = 0;
        if (s != null) {
            int current = stateB;
            int both = current & 0x4d;
            int either = current | 0x4d;
            stateA = (((both | either) << 1) - (either ^ both)) % 128;
            if (s.length() > 0) {
                int state = stateA;
                int low = state & 0x71;
                int high = -(-(state ^ 0x71 | low));
                int sum = (low & high) + (high | low);
                stateB = sum % 128;
                int parity = sum % 2;
                char[] chars = distinctChars(s).toCharArray();
                while (index < chars.length) {
                    int loopState = stateA;
                    int loopLow = loopState & 0x1d;
                    int loopHigh = -(-(loopState ^ 0x1d | loopLow));
                    int loopSum = (loopLow ^ loopHigh) + ((loopHigh & loopLow) << 1);
                    stateB = loopSum % 128;
                    // Each parity branch adds the same character at position index, which always
                    // equals the list's size, so the add is an append; then index rises by one.
                    if (loopSum % 2 == 0) {
                        list.add(index, Character.valueOf(chars[index]));
                        int masked = index & 0x0;
                        int rest = (index | 0x0) & ~masked;
                        int carry = -(-(masked << 1));
                        int added = (rest & carry) + (rest | carry);
                        int bit = added & 0x1;
                        int raised = -(-(added | 0x1));
                        // bit + raised is (index & 1) + (index | 1), which is index + 1 whether
                        // index is even or odd; for example, 4 gives 0 + 5.
                        index = (bit ^ raised) + ((bit & raised) << 1);
                    } else {
                        list.add(index, Character.valueOf(chars[index]));
                        int bit = index & 1;
                        int raised = index | 1;
                        index = ((bit | raised) << 1) - (raised ^ bit);
                    }
                    int tail = stateB;
                    int flipped = tail & ~0x3f | ~tail & 0x3f;
                    int shifted = (tail & 0x3f) << 1;
                    stateA = ((flipped ^ shifted) + ((shifted & flipped) << 1)) % 128;
                }
                int end = stateB;
                int endFlipped = end & ~0x6f | ~end & 0x6f;
                int endShifted = (end & 0x6f) << 1;
                stateA = ((endFlipped ^ endShifted) + ((endShifted & endFlipped) << 1)) % 128;
                return list;
            }
        }
        // Reached only when s is null or empty; decodeString builds the message.
        throw new IllegalArgumentException(decodeString(-553609408, (short) 0, -1425729020, (byte) 0, -36).intern());
    }

    /**
     * Builds a string from the byte table. The first character is base + keyLow, and each later
     * one adds (entry + delta) ^ mask to the previous character. The table position moves down one
     * entry per character.
     */
    private static String decodeString(int offset, short delta, int base, byte mask, int lengthSeed) {
        StringBuilder builder = new StringBuilder();
        int seed = seedOffset;
        int length = lengthSeed + seed;
        int extra = 0;
        int count = 1;
        int fromTable;
        if (length == -1) {
            fromTable = 1;
        } else {
            fromTable = 0;
        }
        if (fromTable != 0) {
            int current = stateA;
            stateB = (current + 101) % 128;
            byte[] data = byteData;
            if (data != null) {
                current += 97;
                stateB = current % 128;
                length = (byte) (data[keyHigh + offset] + seed);
            } else {
                length = (short) (shortData[keyHigh + offset] + seed);
            }
        }
        // A length of zero or less skips the loop, so the result is an empty string.
        if (length > 0) {
            // Reading starts near offset + length + keyHigh and moves toward lower positions, so
            // the table supplies the characters in reverse order.
            int start = offset + length - 2 + keyHigh;
            // When the length came from the table and next is even, reading starts one entry
            // higher.
            if (fromTable != 0) {
                int next = stateB + 81;
                stateA = next % 128;
                if (next % 2 == 0) {
                    extra = 1;
                }
            }
            int position = start + extra;
            char c = (char) (base + keyLow);
            builder.append(c);
            while (count < length) {
                int step = stateA + 9;
                stateB = step % 128;
                if (step % 2 == 0) {
                    throw null;
                }
                byte[] data = byteData;
                int nextPosition;
                short value;
                if (data != null) {
                    nextPosition = position - 1;
                    value = (byte) (data[position] + delta);
                } else {
                    short[] table = shortData;
                    nextPosition = position - 1;
                    value = (short) (table[position] + delta);
                }
                // Each step adds to the previous character, not to base, so the changes build up;
                // char arithmetic wraps at 65536.
                c += value ^ mask;
                position = nextPosition;
                builder.append(c);
                count++;
                stateA = (stateB + 5) % 128;
            }
        }
        String result = builder.toString();
        int last = stateB + 9;
        stateA = last % 128;
        if (last % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Returns true when every byte lies from 48 ('0') to 57 ('9'); an empty array returns true.
     * For example, {49, 50} passes, while {49, 46} returns false at the second byte.
     */
    public static boolean isDecimalBytes(byte[] bytes) {
        int start = stateB + 61;
        stateA = start % 128;
        int index;
        // Both parity paths start at index 0 and, below, apply the same lower bound of 48; only
        // the state update differs.
        if (start % 2 != 0) {
            index = 0;
        } else {
            index = 0;
        }
        while (index < bytes.length) {
            int current = stateA;
            // (x ^ 0x2b) + 2*(x & 0x2b) is x + 43. mixed is kept for the state updates that follow
            // the check.
            int sum = (current ^ 0x2b) + ((current & 0x2b) << 1);
            int mixed = sum % 128;
            stateB = mixed;
            check: {
                byte b;
                if (sum % 2 == 0) {
                    b = bytes[index];
                    if (b < 48) {
                        break check;
                    }
                } else {
                    b = bytes[index];
                    if (b < 48) {
                        break check;
                    }
                }
                // A byte in range moves on to the next. A byte above 57 falls through to the false
                // path, as one below 48 does.
                if ((b > 57 ? 1 : 0) == 0) {
                    index++;
                    int both = mixed & 0x1f;
                    stateA = (((mixed | 0x1f) & ~both) + (both << 1)) % 128;
                    continue;
                }
            }
            int next = ((mixed | 0x27) << 1) - (mixed ^ 0x27);
            stateA = next % 128;
            if ((next % 2 != 0 ? 76 : 99) != 76) {
                return false;
            }
            int fail = 1 / 0;
            return false;
        }
        int last = stateA;
        int total = (last & 0x69) + (last | 0x69);
        stateB = total % 128;
        if (total % 2 == 0) {
            throw null;
        }
        return true;
    }

    /**
     * Returns true only for arrays of equal length and equal content; a null array throws
     * NullPointerException on .length. With equal lengths, every index is visited even after a
     * mismatch, which only clears result. So the loop count depends on the length, not on where
     * the first difference is.
     */
    public static boolean equalBytes(byte[] a, byte[] b) {
        int current = stateB;
        // -2 - ~x equals x - 1, so mixed is (stateB + 57) % 128.
        int mixed = (-2 - ~(current + 58)) % 128;
        stateA = mixed;
        int length = a.length;
        int otherLength = b.length;
        boolean fallback = false;
        if (length != otherLength) {
            int step = ((mixed ^ 0x4b | mixed & 0x4b) << 1) - (mixed & ~0x4b | ~mixed & 0x4b);
            stateB = step % 128;
            // Both parity outcomes are false, because fallback is false.
            boolean result = step % 2 == 0 ? false : fallback;
            stateB = (-2 - ~(((mixed | 0x40) << 1) - (mixed ^ 0x40))) % 128;
            return result;
        }
        int flipped = current ^ 0x61;
        stateA = (((current & 0x61 | flipped) << 1) - ~-flipped - 1) % 128;
        int index = 0;
        boolean result = true;
        while (index < a.length) {
            int state = stateA;
            int both = state & 0x6f;
            int next = (both - ~(state ^ 0x6f | both) - 1) % 128;
            stateB = next;
            if (a[index] != b[index]) {
                stateA = (((next | 0x44) << 1) - (next ^ 0x44) - 1) % 128;
                int low = next & 0x55;
                int doubled = (next ^ 0x55 | low) << 1;
                int negated = -(~low & (next | 0x55));
                stateA = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
                result = false;
            }
            // advances the index by one
            int plus = (index & ~0x1b | ~index & 0x1b) + ((index & 0x1b) << 1);
            // With p = index + 27 from above, left + right equals p + ~0x19, that is p - 26, which
            // leaves index + 1.
            int left = (plus ^ 0xffffffe6 | plus & ~0x19) << 1;
            int right = -(~plus & ~0x19 | plus & 0x19);
            index = ((left & right) << 1) + (left ^ right);
            int tail = stateA;
            stateB = ((tail & 0x65) - ~-(-(tail | 0x65)) - 1) % 128;
        }
        int last = stateA;
        int sum = ((last | 0x5d) << 1) - (last ^ 0x5d);
        stateB = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * Returns the trimmed text with each character kept only at its first occurrence; for example,
     * "banana" gives "ban". Each kept character is appended and the result trimmed again, so
     * spaces and other characters at or below U+0020 never remain; "a b a" gives "ab". Blank input
     * gives "", and null throws NullPointerException from trim.
     */
    public static String distinctChars(String s) {
        int current = stateB;
        stateA = (((current | 0x5a) << 1) - (current ^ 0x5a) - 1) % 128;
        String trimmed = s.trim();
        boolean empty = TextUtils.isEmpty(trimmed);
        String result = "";
        if (!empty) {
            int state = stateB;
            int low = state & 7;
            int mixed = -(-(state ^ 7 | low));
            stateA = ((low & mixed) + (mixed | low)) % 128;
            int i = 0;
            while (i < trimmed.length()) {
                int outer = stateA;
                int flipped = outer ^ 0x21;
                int doubled = (outer & 0x21 | flipped) << 1;
                int negated = -flipped;
                int shifted = (stateB = (((doubled | negated) << 1) - (doubled ^ negated)) % 128) + 36;
                stateA = (~shifted + (shifted << 1)) % 128;
                int j = 0;
                int matches = 0;
                // counts how often the current character already occurs in the result
                while (j < result.length()) {
                    int inner = stateB;
                    stateA = ((inner & 0x1b) + (inner | 0x1b)) % 128;
                    if (trimmed.charAt(i) == result.charAt(j)) {
                        int matchState = stateA;
                        int bit = matchState & 0xd;
                        int rest = (matchState | 0xd) & ~bit;
                        int carry = -(-(bit << 1));
                        int sum = ((rest | carry) << 1) - (rest ^ carry);
                        stateB = sum % 128;
                        if (sum % 2 == 0) {
                            // Only whether matches is zero matters later. Each branch makes it
                            // positive: this one adds 62, the other adds exactly one.
                            matches += 62;
                        } else {
                            int cleared = matches & ~0x25;
                            // raised is matches + ~0x25, that is matches - 38; the next lines add
                            // 39, so matches grows by one.
                            int raised = ((matches ^ 0xffffffda | cleared) << 1) - ~-((matches | 0xffffffda) & ~cleared) - 1;
                            int high = raised & 0x27;
                            int full = raised | 0x27;
                            matches = (high ^ full) + ((high & full) << 1);
                        }
                    }
                    j = ((j | 1) << 1) - (j ^ 1);
                    int after = stateA;
                    int both = after & 0x15;
                    int left = (after ^ 0x15 | both) << 1;
                    int right = -((after | 0x15) & ~both);
                    stateB = (((left | right) << 1) - (right ^ left)) % 128;
                }
                // No earlier copy was found, so this character is kept.
                if (matches == 0) {
                    int addState = stateA;
                    int flippedBits = addState & ~0x55 | ~addState & 0x55;
                    int carryBits = -(-((addState & 0x55) << 1));
                    int total = (flippedBits ^ carryBits) + ((carryBits & flippedBits) << 1);
                    stateB = total % 128;
                    if (total % 2 == 0) {
                        result = result.concat(String.valueOf(trimmed.charAt(i))).trim();
                        int fail = 76 / 0;
                    } else {
                        result = result.concat(String.valueOf(trimmed.charAt(i))).trim();
                    }
                    int afterAdd = stateA;
                    int plus = (afterAdd & 0x14) + (afterAdd | 0x14);
                    stateB = (~plus + (plus << 1)) % 128;
                }
                int odd = i & 1;
                int upper = -(-(i ^ 1 | odd));
                // (i | 1) + (i & 1) is i + 1 for any i; for example, 6 gives 7 + 0.
                i = (upper | odd) + (odd & upper);
                int end = stateB;
                stateA = ((end ^ 0xb) + ((end & 0xb) << 1)) % 128;
            }
        }
        int last = stateA;
        int lastLow = last & 0xf;
        int lastHigh = last ^ 0xf | lastLow;
        stateB = ((lastLow ^ lastHigh) + ((lastHigh & lastLow) << 1)) % 128;
        return result;
    }

    /**
     * Copies each Integer into a byte array of the same size and order, using byteValue, which
     * keeps only the low 8 bits: 300 becomes 44 and 255 becomes -1. An empty list gives an empty
     * array, and a null element throws NullPointerException when byteValue is called on it.
     */
    public static byte[] toByteArray(List<Integer> list) {
        int current = stateA;
        int both = current & 5;
        int either = -(-(current | 5));
        int sum = ((both | either) << 1) - (either ^ both);
        stateB = sum % 128;
        int parity = sum % 2;
        byte[] bytes = new byte[list.size()];
        int index = 0;
        while (index < list.size()) {
            int state = stateB;
            stateA = ((state ^ 9) + ((state & 9) << 1)) % 128;
            bytes[index] = list.get(index).byteValue();
            // advances the index by one
            int cleared = index & ~0x3f;
            // raised is index + ~0x3f, that is index - 64. The following lines add 0x41 back
            // through rest + 2*high, which gives index + 1.
            int raised = ((index ^ 0xffffffc0 | cleared) << 1) - ~-((index | 0xffffffc0) & ~cleared) - 1;
            int high = raised & 0x41;
            int rest = (raised | 0x41) & ~high;
            int carry = -(-(high << 1));
            index = ((rest | carry) << 1) - (carry ^ rest);
            stateB = (stateA + 3) % 128;
        }
        int last = stateB;
        stateA = (-2 - ~((last ^ 0x68) + ((last & 0x68) << 1))) % 128;
        return bytes;
    }

    /**
     * Turns a base-10 string into the big-endian bytes of its value, with no sign byte. For
     * example, "255" gives {-1}, where BigInteger.toByteArray would give {0, -1}, and "0" gives
     * {0}. A blank string is replaced by a decoded constant before parsing.
     */
    public static byte[] decimalToBytes(String s) {
        int current = stateA;
        int sum = ((current | 0x53) << 1) - (current ^ 0x53);
        stateB = sum % 128;
        if (sum % 2 == 0) {
            s.trim().equals("");
            throw null;
        }
        if (s.trim().equals("")) {
            s = decodeString(-553609386, (short) 0, -1425729037, (byte) 0, -58).intern();
            int state = stateB;
            stateA = (((state | 3) << 1) - (state ^ 3)) % 128;
        }
        // Only the blank test trims, so text with surrounding spaces or non-digits reaches
        // BigInteger unchanged and throws NumberFormatException.
        BigInteger value = new BigInteger(s, 10);
        byte[] bytes;
        // Zero maps straight to a single zero byte.
        if (value.equals(BigInteger.ZERO)) {
            int state = stateA;
            bytes = new byte[]{0};
            stateB = ((state ^ 0x52) + ((state & 0x52) << 1) - 1) % 128;
        } else {
            String hex = value.toString(16);
            // Hex.decode reads two digits per byte, so an odd-length string gets the decoded
            // prefix in front first; for example, 256 is written as "100" in hex.
            if (hex.length() % 2 != 0) {
                hex = decodeString(-553609386, (short) 0, -1425729037, (byte) 0, -58).intern() + hex;
                int state = stateB;
                int both = state & 0x5d;
                stateA = (both + (state ^ 0x5d | both)) % 128;
            }
            bytes = Hex.decode(hex);
            int state = stateA;
            int next = ((state | 0x2c) << 1) - (state ^ 0x2c);
            stateB = (~next + (next << 1)) % 128;
        }
        int last = stateA;
        stateB = ((last & 0x3b) + (last | 0x3b)) % 128;
        return bytes;
    }
}
