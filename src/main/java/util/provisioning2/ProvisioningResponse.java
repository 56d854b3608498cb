/*
 * Represents a type-1 provisioning result built from a 16-byte value under protocol version 1 or
 * 2, through two constructors that differ only in whether a key array is passed. Static
 * initialization sets the decode key and the shared counter, mode and seed values that the
 * decoding helpers read. release delegates to the superclass and then, depending on the parity of
 * its counter update, makes a reflective no-argument call named by decodeString.
 */
package util.provisioning2;

import util.crypto.block.CharMixer;

public class ProvisioningResponse extends ProvisioningResult {

    private static int decodeIndex;

    private static byte[] decodeKey = null;

    private static int counter;

    private static int modeIndex;

    private static char seedChar;

    private static int seedIndex;

    private static long seedLong;

    static {
        initDecodeKey();
        counter = 0;
        modeIndex = 1;
        seedChar = '\ud034';
        seedIndex = 0;
        seedLong = 0L;
    }

    public ProvisioningResponse(final int version, final int keyVersion, final byte[] key, final byte[] value) {
        // value.length is read before any check, so a null value throws NullPointerException here;
        // a clone of value is stored with a zero-filled array of the same length beside it.
        super(version, (byte) 1, value.length, keyVersion, -1, key, new byte[value.length], value.clone());
        if (version != 1 && version != 2) {
            throw new IllegalArgumentException(decryptString("", '\ua011', "\0\0\0\0", -247986476, "").intern());
        }
        if (value.length != 16) {
            throw new IllegalArgumentException(decryptString("", '\u19aa', "\0\0\0\0", 0, "").intern());
        }
    }

    // Decodes an obfuscated string from decodeKey.
    private static String decodeString(final byte offsetSeed, final short lengthSeed, final short valueSeed) {
        // With all seeds 0, as release passes them, the output is 8 bytes, starts at 104 and reads
        // the key from index 4 onward.
        int keyPos = offsetSeed * 3 + 4;
        byte[] key = decodeKey;
        int length = 8 - lengthSeed * 3;
        int value = 104 - valueSeed * 3;
        byte[] out = new byte[length];
        int pos;
        if (key == null) {
            value = length + -value + 3;
            keyPos++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int nextPos = pos + 1;
            out[pos] = (byte) value;
            if (nextPos == length) {
                // This byte constructor puts each byte in the low 8 bits of a char with a zero
                // high byte.
                return new String(out, 0);
            }
            value = value + -key[keyPos] + 3;
            keyPos++;
            pos = nextPos;
        }
    }

    @Override
    public void release() {
        try {
            int state = modeIndex;
            int both = state & 0x77;
            // The expression reduces to modeIndex plus 119; modeIndex stays 1 in this class, so
            // counter becomes 120 and parity 0, which skips the reflective call.
            int next = both - ~-(-(state ^ 0x77 | both)) - 1;
            counter = next % 128;
            int parity = next % 2;
            // The superclass release runs before the parity test, so it happens on either branch.
            super.release();
            if (parity != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte seed = (byte) zero;
                    ((Integer) type.getMethod(decodeString(zero, seed, (byte) seed), null).invoke(null, null)).intValue();
                } catch (Throwable failure) {
                    // Reflection wraps exceptions thrown by the invoked method; rethrowing the
                    // cause surfaces the original exception.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes an obfuscated string with a rolling state mixed by CharMixer.
    private static String decryptString(final String data, final char seed, final String mask, final int shift, final String state) {
        try {
            // With modeIndex fixed at 1, counter becomes 6 here, and next below is 92, which is
            // even, so the mask is simply copied.
            counter = (modeIndex + 5) % 128;
            char[] stateChars = state != null ? state.toCharArray() : null;
            int index = 0;
            char[] maskChars = null;
            if (mask != null) {
                int next = modeIndex + 91;
                counter = next % 128;
                if (next % 2 != 0) {
                    maskChars = mask.toCharArray();
                    try {
                        Class<Object> type = Object.class;
                        byte zero = (byte) 0;
                        byte seedByte = (byte) zero;
                        ((Integer) type.getMethod(decodeString(zero, seedByte, (byte) seedByte), null).invoke(null, null)).intValue();
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                } else {
                    maskChars = mask.toCharArray();
                }
            }
            char[] dataChars = data != null ? data.toCharArray() : null;
            // Working copies are cloned so the edits below never touch stateChars or maskChars; a
            // null state or mask fails here with NullPointerException.
            char[] stateCopy = (char[]) stateChars.clone();
            char[] maskCopy = (char[]) maskChars.clone();
            stateCopy[0] = (char) (seed ^ stateCopy[0]);
            // The shift is added to the third mask character and truncated to 16 bits, so large or
            // negative shifts wrap around.
            maskCopy[2] += (char) shift;
            int length = dataChars.length;
            char[] result = new char[length];
            for (; index < length; index++) {
                counter = (modeIndex + 61) % 128;
                CharMixer.mix(stateCopy, maskCopy, index);
                // After CharMixer.mix runs for an index, state slot (index + 3) % 4 keys that
                // character, so index 0 uses slot 3 and index 1 uses slot 0; the result is as long
                // as data, and empty data yields an empty string.
                result[index] = (char) (int) (dataChars[index] ^ stateCopy[(index + 3) % 4] ^ seedLong ^ seedIndex ^ seedChar);
            }
            return new String(result);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Applies the same version and size checks as the key-taking constructor, but calls the
     * superclass variant without a separate key array.
     */
    public ProvisioningResponse(final int version, final int keyVersion, final byte[] value) {
        super(version, (byte) 1, value.length, keyVersion, -1, new byte[value.length], value.clone());
        if (version != 1 && version != 2) {
            throw new IllegalArgumentException(decryptString("", '\ua011', "\0\0\0\0", -247986476, "").intern());
        }
        if (value.length != 16) {
            throw new IllegalArgumentException(decryptString("", '\u19aa', "\0\0\0\0", 0, "").intern());
        }
    }

    private static void initDecodeKey() {
        decodeKey = new byte[]{};
        decodeIndex = 95;
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

}
