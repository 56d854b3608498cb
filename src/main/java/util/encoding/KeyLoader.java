/*
 * Turns text into PIN authenticators: each character is looked up in a decoded alphabet to become
 * a byte, and the alphabet itself is widened to shorts, and both arrays go to the PinAuthenticator
 * constructor. createEntry takes a string, loadEntry takes raw bytes that toChars first widens to
 * chars, and createFromName forwards to createEntry. copyOfRange decodes every built-in string by
 * shifting, rotating and reversing characters. Every method rewrites the static ints counter and
 * index modulo 128, so all instances share them, and several branches choose their path by the
 * parity of values derived from them.
 */
package util.encoding;

import util.device.SecureCodec;
import util.pin.PinAuthenticator;

public final class KeyLoader {
    /**
     * Class-wide state written modulo 128, so calls on different instances see each other's
     * updates.
     */
    private static int counter;
    private static int index = 1;
    /**
     * Subtracted from every shifted character in copyOfRange, so the net shift applied is offset
     * minus 133.
     */
    private static int id = 133;

    // Shifts each char by the offset, rotates the result and optionally reverses it.
    private static String copyOfRange(int length, int rotation, int offset, boolean reverse, String string) {
        // A null string throws NullPointerException on the first read unless length is 0, and the
        // source must hold at least length chars.
        char[] source = string != null ? string.toCharArray() : null;
        char[] result = new char[length];
        KeyLoader.counter = (KeyLoader.index + 59) % 128;
        int position = 0;
        while ((position) < length) {
            int current = position++;
            // Worked example: 'A' (65) with offset 219 gives 65 + 219 - 133 = 151; the char cast
            // keeps only the low 16 bits of the sum.
            result[current] = (char) ((int) source[current] + offset);
            result[current] = (char) ((int) result[current] - id);
        }
        // Rotates left by rotation places: for length 5 and rotation 2, "abcde" becomes "cdeab",
        // since copy[0..1] moves to the tail and copy[2..4] to the front. The temporary copy is
        // needed because both arraycopy calls overwrite result, and a rotation larger than length
        // makes arraycopy throw.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            System.arraycopy(copy, 0, result, length - rotation, rotation);
            System.arraycopy(copy, rotation, result, 0, length - rotation);
        }
        // Reversal runs after rotation, so the example "cdeab" ends as "baedc".
        if (reverse) {
            char[] reversed = new char[length];
            KeyLoader.counter = (KeyLoader.index + 93) % 128;
            int reversePosition = 0;
            while ((reversePosition) < length) {
                KeyLoader.index = (KeyLoader.counter + 95) % 128;
                int current = reversePosition++;
                reversed[current] = result[length - current - 1];
            }
            result = reversed;
        }
        return new String(result);
    }

    /**
     * Text goes through toBytes, so a character outside the decoded alphabet raises
     * IllegalArgumentException before any PinAuthenticator is built.
     */
    public PinAuthenticator createEntry(String text, String label) {
        PinAuthenticator pinAuthenticator = new PinAuthenticator(this.toBytes(text.toCharArray()), this.toShorts(KeyLoader.copyOfRange(62, 41, 219, true, 
                "").intern().toCharArray()));
        int state = KeyLoader.counter;
        KeyLoader.index = (state + 95) % 128;
        return pinAuthenticator;
    }

    public PinAuthenticator loadEntry(byte[] data, boolean flag) {
        // Rejects a null data array before any conversion starts.
        SecureCodec.requireAllNotNull(new Object[]{data});
        char[] chars = null;
        PinAuthenticator pinAuthenticator;
        try {
            // Bytes are widened to chars and then mapped back through the alphabet, so each input
            // byte must equal an alphabet character.
            chars = this.toChars(data);
            pinAuthenticator = new PinAuthenticator(this.toBytes(chars), this.toShorts(KeyLoader.copyOfRange(62, 41, 219, true, 
                    "").intern().toCharArray()));
        }
        finally {
            // Runs whether or not the conversion succeeds, so the intermediate char copy of the
            // input is always handed to SecureCodec.scrambleChars.
            SecureCodec.scrambleChars(chars);
        }
        int state = KeyLoader.index;
        int mixed = (((state ^ 0x61 | state & 0x61) << 1) - (~state & 0x61 | state & ~0x61)) % 128;
        KeyLoader.counter = mixed;
        int sum = (mixed & 0x47) + (mixed | 0x47);
        KeyLoader.index = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return pinAuthenticator;
    }

    /**
     * Widens each char to a short one for one; chars at or above 0x8000 become negative, e.g.
     * 0x8000 gives -32768.
     */
    private short[] toShorts(char[] chars) {
        int state = KeyLoader.index;
        int sum = -2 - ~((state & 0xc) + (state | 0xc));
        KeyLoader.counter = sum % 128;
        short[] shorts;
        int position;
        if (sum % 2 != 0) {
            shorts = new short[chars.length];
            position = 1;
        } else {
            shorts = new short[chars.length];
            position = 0;
        }
        while (position < chars.length) {
            int previous = KeyLoader.counter;
            shorts[position] = (short) chars[position];
            int low = position & ~0x18;
            // The arithmetic from here to the assignment of position adds one: step equals
            // position - 25 and 26 is then added, so 0 gives -25 and then 1.
            int step = ((position | 0xffffffe7) & ~low) + (low << 1);
            int carry = step & 0x1a;
            int diff = (step | 0x1a) & ~carry;
            int shifted = carry << 1;
            position = ((diff | shifted) << 1) - (diff ^ shifted);
            int mix = previous ^ 0x63;
            KeyLoader.index = (((previous & 0x63 | mix) << 1) - mix) % 128;
        }
        state = KeyLoader.index;
        int low = state & 0x3b;
        int high = state ^ 0x3b | low;
        KeyLoader.counter = ((low ^ high) + ((high & low) << 1)) % 128;
        return shorts;
    }

    /**
     * Forwards name to createEntry together with one of two decoded labels, chosen by the parity
     * of the value derived from counter.
     */
    public PinAuthenticator createFromName(String name) {
        int state = KeyLoader.counter;
        int sum = ((state | 0x3a) << 1) - (state ^ 0x3a) - 1;
        KeyLoader.index = sum % 128;
        return this.createEntry(name, (sum % 2 == 0 ? KeyLoader.copyOfRange(4, 2, 13456, true, "") : KeyLoader.copyOfRange(5, 5, 201, true, "")).intern());
    }

    // Maps each char to its position in the decoded alphabet.
    private byte[] toBytes(char[] chars) {
        int start = (KeyLoader.index + 41) % 128;
        KeyLoader.counter = start;
        byte[] bytes = new byte[chars.length];
        int low = start & 0x1f;
        KeyLoader.index = (low + (start ^ 0x1f | low)) % 128;
        int position = 0;
        // Labelled loop: a match advances position and jumps back here, so falling out of the
        // inner loop means no alphabet character matched.
        nextChar: while ((position) < chars.length) {
            int state = KeyLoader.index;
            KeyLoader.counter = (-2 - ~(state + 54)) % 128;
            int diff = state & ~0xd | ~state & 0xd;
            int carry = (state & 0xd) << 1;
            KeyLoader.counter = (((diff | carry) << 1) - (carry ^ diff)) % 128;
            int alphabetIndex = 0;
            // Linear search in which the alphabet is decoded again on every bound test and
            // comparison, so each input char costs up to one full scan.
            while ((alphabetIndex) < KeyLoader.copyOfRange(62, 41, 219, true, 
                    "").intern().length()) {
                int current = KeyLoader.index;
                int shifted = (current ^ 0x37 | current & 0x37) << 1;
                int negated = -(~current & 0x37 | current & ~0x37);
                int sum = ((shifted | negated) << 1) - (negated ^ shifted);
                KeyLoader.counter = sum % 128;
                // The parity of the derived sum picks one of two decoded alphabets for the
                // comparison. Example: a char equal to the alphabet entry at index 5 stores byte
                // 5; alphabetIndex stays below 62, so stored bytes are never negative.
                if (sum % 2 != 0
                        ? chars[position] == KeyLoader.copyOfRange(127, 58, 11908, true, "").intern().charAt(alphabetIndex)
                        : chars[position] == KeyLoader.copyOfRange(62, 41, 219, true, "").intern().charAt(alphabetIndex)) {
                    int next = (-2 - ~(KeyLoader.index + 48)) % 128;
                    KeyLoader.counter = next;
                    bytes[position] = (byte) alphabetIndex;
                    // This arithmetic through the assignment of position advances position by one:
                    // 0 gives -96 + 48 = -48, then 16 + -15 = 1.
                    int doubled = (position ^ 0xffffffd0 | position & ~0x2f) << 1;
                    int negative = -(~position & ~0x2f | position & 0x2f);
                    int total = ((doubled | negative) << 1) - (negative ^ doubled);
                    int part = total & 0x31;
                    int rest = -(-(total | 0x31));
                    position = ((part | rest) << 1) - (part ^ rest);
                    KeyLoader.index = (-2 - ~(((next | 0x18) << 1) - (next ^ 0x18))) % 128;
                    continue nextChar;
                }
                // Advances alphabetIndex by one; for 0, step is -107 and the final sum is 4 + -3 =
                // 1.
                int mask = alphabetIndex | 0xffffff95;
                int step = (mask << 1) - (~(alphabetIndex & ~0x6a) & mask);
                int part = step & 0x6c;
                alphabetIndex = part + (step ^ 0x6c | part);
                int previous = KeyLoader.counter;
                int lowBits = previous & 0x7d;
                int highBits = -(-(previous ^ 0x7d | lowBits));
                KeyLoader.index = ((lowBits & highBits) + (highBits | lowBits)) % 128;
            }
            // Reached only when no alphabet entry matched the current char; the message is itself
            // a decoded string.
            throw new IllegalArgumentException(KeyLoader.copyOfRange(53, 26, 230, true, 
                    "").intern());
        }
        int state = KeyLoader.index;
        int sum = (state ^ 0x1d) + ((state & 0x1d) << 1);
        KeyLoader.counter = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return bytes;
    }

    /**
     * Widens each byte to a char with sign extension, so -1 becomes 0xFFFF while 65 stays 'A';
     * loadEntry then passes these chars to toBytes.
     */
    private char[] toChars(byte[] bytes) {
        int start = -2 - ~(KeyLoader.index + 4);
        int state = start % 128;
        KeyLoader.counter = state;
        int parity = start % 2;
        char[] chars = new char[bytes.length];
        KeyLoader.index = (-2 - ~((state & 0x32) + (state | 0x32))) % 128;
        int position = 0;
        while ((position) < bytes.length) {
            int current = KeyLoader.index;
            int sum = (current ^ 0x51) - ~-(-((current & 0x51) << 1)) - 1;
            KeyLoader.counter = sum % 128;
            if (sum % 2 != 0) {
                chars[position] = (char) bytes[position];
                int mix = position ^ 0x67;
                position = ((position & 0x67 | mix) << 1) - mix;
                continue;
            }
            chars[position] = (char) bytes[position];
            int same = position & 0x33 | ~position & ~0x33;
            int shifted = -(-((position & ~0x33) << 1));
            int total = (same & shifted) + (shifted | same);
            // Adds one to position: for 0, total is -52 and the result is -7 + 8 = 1.
            position = (total & ~0x35 | ~total & 0x35) + ((total & 0x35) << 1);
        }
        int current = KeyLoader.index;
        KeyLoader.counter = ((current ^ 0x58) + ((current & 0x58) << 1) - 1) % 128;
        return chars;
    }
}
