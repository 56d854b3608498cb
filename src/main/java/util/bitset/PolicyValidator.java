/*
 * A RetryPolicy whose depth is set to 7 and whose dispatch hands the work to the superclass. It
 * replaces any CodedException with one of code 1 that carries a decoded message, and it throws
 * ArithmeticException when a counter is even. The static counters roundCounter and stepCounter
 * advance modulo 128 in both dispatch and toString, so the outcome of one call depends on the
 * calls before it. toString decodes strings through an alphabet table and, on some counter
 * parities, calls a reflectively named static method.
 */
package util.bitset;

import util.error2.CodedException;

/**
 * Package-private, so it is only built from within util.bitset.
 */
class PolicyValidator extends RetryPolicy{
    private static int methodSeed;
    /**
     * Read by decodeMethodName; the static block sets it, through initKeyMaterial, before any
     * decoding.
     */
    private static byte[] methodKey = null;
    // Mixed on every branch; their parity steers the decoders and dispatch
    private static int roundCounter;
    private static int stepCounter;
    /**
     * Table read by toString; every entry read has alphabetShift (25) subtracted from it.
     */
    private static char[] alphabet;
    private static int alphabetShift;
    private static boolean byteMode;
    private static boolean charMode;

    static {
        initKeyMaterial();
        roundCounter = 0;
        stepCounter = 1;
        alphabet = new char[]{};
        alphabetShift = 25;
        byteMode = true;
        charMode = true;
    }

    /**
     * Sets the depth field inherited from RetryPolicy.
     */
    public PolicyValidator() {
        super.depth = 7;
    }

    // Decodes a string by walking its source backwards through the alphabet table
    private static String toString(int offset, int[] codePoints, String charData, String byteData) {
        try {
            byte[] bytes = null;
            char[] chars = null;
            if (byteData != null) {
                stepCounter = (roundCounter + 45) % 128;
                // ISO-8859-1 maps each char 0 to 255 to one byte, so the byte count matches the
                // string length.
                bytes = byteData.getBytes("ISO-8859-1");
            }
            if (charData != null) {
                int next = roundCounter + 99;
                stepCounter = next % 128;
                chars = charData.toCharArray();
                // When roundCounter+99 is even, a static no-arg method named by decodeMethodName
                // is called on Object; the Integer it returns is unboxed and discarded.
                if (next % 2 == 0) {
                    byte zero = 0;
                    try {
                        ((Integer) Object.class.getMethod(decodeMethodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable t) {
                        // Unwraps the exception raised inside the invoked method so that it, not
                        // the reflection wrapper, is rethrown.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
            }
            char[] table = alphabet;
            int shift = alphabetShift;
            // Reverses the byte source while mapping it through the table; the same parity-driven
            // reflective call may follow before the result is returned.
            if (byteMode) {
                int length = bytes.length;
                char[] output = new char[length];
                for (int i = 0; i < length; i++) {
                    stepCounter = (roundCounter + 103) % 128;
                    output[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
                }
                String result = new String(output);
                int next = roundCounter + 99;
                stepCounter = next % 128;
                if (next % 2 == 0) {
                    byte zero = 0;
                    try {
                        ((Integer) Object.class.getMethod(decodeMethodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                return result;
            }
            // The parity of stepCounter+63 chooses between two index formulas in each pass, and
            // roundCounter is updated on each pass.
            if (charMode) {
                int length = chars.length;
                char[] output = new char[length];
                int i = 0;
                while (i < length) {
                    int next = stepCounter + 63;
                    roundCounter = next % 128;
                    if (next % 2 != 0) {
                        output[i] = (char) (table[chars[length >> 1 << i] / offset] - shift);
                        i += 109;
                    } else {
                        output[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
                        i++;
                    }
                }
                String result = new String(output);
                stepCounter = (roundCounter + 111) % 128;
                return result;
            }
            // codePoints are used only when both mode flags are false; they are reversed and
            // mapped the same way.
            int length = codePoints.length;
            char[] output = new char[length];
            for (int i = 0; i < length; i++) {
                output[i] = (char) (table[codePoints[length - 1 - i] - offset] - shift);
            }
            String result = new String(output);
            int next = roundCounter + 105;
            stepCounter = next % 128;
            if (next % 2 == 0) {
                byte zero = 0;
                try {
                    ((Integer) Object.class.getMethod(decodeMethodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The parity is taken before super.dispatch, so counter changes made during that call do not
     * affect whether this call throws.
     */
    @Override
    public void dispatch (BitArray challenge, boolean resync) throws CodedException {
        // Example: with roundCounter 0, next is 17, which is odd, so no ArithmeticException is
        // thrown and roundCounter then becomes (17+95)%128 = 112.
        int next = roundCounter + 17;
        stepCounter = next % 128;
        boolean odd = next % 2 != 0;
        try {
            super.dispatch(challenge, resync);
        } catch (CodedException e) {
            // The superclass's code and message are dropped; callers always see code 1.
            throw new CodedException (1, toString(127, null, null, "").intern());
        }
        if (!odd) {
            // Deliberately fails when the counter is even
            throw new ArithmeticException("/ by zero");
        }
        // Reached only on the odd path, so roundCounter advances only after a dispatch that did
        // not throw.
        roundCounter = (stepCounter + 95) % 128;
    }

    // Builds a reflective method name from the key material
    private static String decodeMethodName(short lengthKey, int offset, short seed) {
        // Same walk as PolicyParser's decoder with other constants: the name has lengthKey*2+8
        // bytes, starts from seed*3+104, and adds 3 per step.
        int value = seed * 3 + 104;
        int position = offset * 3 + 4;
        byte[] key = methodKey;
        int length = lengthKey * 2 + 8;
        byte[] out = new byte[length];
        int step;
        int count;
        if (key == null) {
            value = length;
            step = position;
            count = 0;
        } else {
            // The first byte is the seed value; position is moved before each key read, so key
            // bytes are used from index offset*3+5 onward.
            out[0] = (byte) value;
            count = 1;
            if (count == length) {
                return new String(out, 0);
            }
            step = key[position];
        }
        while (true) {
            position++;
            value = value + step + 3;
            out[count++] = (byte) value;
            if (count == length) {
                break;
            }
            step = key[position];
        }
        return new String(out, 0);
    }

    /**
     * Sets the key that decodeMethodName reads; it must run before any decoding.
     */
    private static void initKeyMaterial() {
        methodKey = new byte[]{};
        methodSeed = 245;
    }

    /**
     * Throws the given Throwable unchanged, checked or not, through an erased generic cast.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
