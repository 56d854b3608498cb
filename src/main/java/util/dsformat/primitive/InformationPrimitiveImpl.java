/*
 * Implements an information primitive of type IMD whose description is a decoded prefix followed
 * by the base description, and whose encode throws instead of encoding. Strings come from two
 * helpers: decodeLiteral builds bytes as running sums over decodeTable2, while decodeString shifts
 * each char by keyOffset minus charOffset, then rotates the chars and may reverse them. The static
 * counters stepCounter and opCounter are shared by all methods and rewritten modulo 128, and the
 * parity of their sums picks branches, so which branch runs depends on the call history.
 */
package util.dsformat.primitive;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.InformationPrimitive;

import util.formatting.PrimitiveBase;

public class InformationPrimitiveImpl extends PrimitiveBase implements
InformationPrimitive {
    private static byte[] decodeTable2;
    private static int decodeKey2;
    private static int stepCounter;
    private static int opCounter;
    /**
     * Subtracted from every char by decodeString; the static block sets it to 98.
     */
    private static int charOffset;

    static {
        // The table must exist before decodeLiteral reads it; afterwards stepCounter starts at 0
        // and opCounter at 1.
        initDecodeTable();
        InformationPrimitiveImpl.stepCounter = 0;
        InformationPrimitiveImpl.opCounter = (1 - 1) + 1;
        InformationPrimitiveImpl.charOffset = 2 * 49;
    }

    /**
     * Passes tag and value unchanged to PrimitiveBase.
     */
    public InformationPrimitiveImpl(final int tag, final String value) {
        super(tag, value);
    }

    /**
     * Produces lengthSeed * 3 + 8 bytes. The first byte is valueSeed * 3 + 104, and each later
     * byte adds the table byte at the current index plus 3, with the index starting at 4 -
     * indexSeed * 2. With all seeds 0 this gives 8 bytes and reads table indexes 4 to 10.
     */
    private static String decodeLiteral(final int lengthSeed, final short indexSeed,
            final short valueSeed) {
        int value = valueSeed * 3 + 104;
        final byte[] key = decodeTable2;
        final int length = lengthSeed * 3 + 8;
        int index = 4 - indexSeed * 2;
        final byte[] literalArray = new byte[length];
        int pos = 0;
        // Without a table, the first byte is shifted by the start index plus 3 and the read index
        // moves on by one.
        if (key == null) {
            final int nextIndex = index + 1;
            value = index + value + 3;
            index = nextIndex;
        }
        while (true) {
            literalArray[pos] = (byte) value;
            if (++pos == length) {
                // hibyte 0 places each byte in the low 8 bits of its char.
                return new String(literalArray, 0);
            }
            final byte b = key[index];
            ++index;
            value = value + b + 3;
        }
    }

    @Override
    public String getDescription() {
        // The prefix is interned and placed before the base description, so the base text always
        // ends the result.
        final String description = decodeString(23, 1, 194, true, "").intern() + super.getDescription();
        stepCounter = (opCounter + 61) % 128;
        return description;
    }

    @Override
    public Primitive.PrimitiveType getType() {
        try {
            final int step = stepCounter + 63;
            opCounter = step % 128;
            final Primitive.PrimitiveType imd = Primitive.PrimitiveType.IMD;
            // On an even step the reflective call runs before IMD is returned; its
            // InvocationTargetException is unwrapped to the cause.
            if (step % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            opCounter = (stepCounter + 15) % 128;
            return imd;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Declared final, so no subclass can supply an encoding; no call returns a value.
     */
    @Override
    public final byte[] encode(final SecureString s) {
        throw new IllegalStateException(decodeString(57, 54, 195, true, "").intern());
    }

    private static void initDecodeTable() {
        InformationPrimitiveImpl.decodeTable2 = new byte[0];
        InformationPrimitiveImpl.decodeKey2 = 0 + 200 + 2;
    }

    /**
     * Each char becomes input[i] + keyOffset - charOffset, truncated to 16 bits. The array is then
     * rotated left by shiftRotate and, if reverseOrder is set, reversed. Example: with keyOffset
     * 194 each char gains 96; with charCount 5 and shiftRotate 2, a b c d e becomes c d e a b, and
     * reversal gives b a e d c.
     */
    private static String decodeString(final int charCount, final int shiftRotate,
            final int keyOffset, final boolean reverseOrder, final String input) {
        final char[] buffer;
        if (input != null) {
            final int step = stepCounter + 107;
            opCounter = step % 128;
            // When stepCounter + 107 is even, the division by zero throws ArithmeticException
            // after the copy, so decoding continues only on the odd branch.
            if (step % 2 == 0) {
                buffer = input.toCharArray();
                final int unused = 2 / 0;
            } else {
                buffer = input.toCharArray();
            }
        } else {
            buffer = null;
        }
        // input must hold at least charCount chars. helper first stores the shifted values and
        // later serves as scratch space for the rotation.
        final char[] helper = new char[charCount];
        final char[] strChars = new char[charCount];
        stepCounter = (opCounter + 41) % 128;
        for (int i = 0; i < charCount; ++i) {
            stepCounter = (opCounter + 105) % 128;
            helper[i] = (char) (buffer[i] + keyOffset);
            strChars[i] = (char) (helper[i] - InformationPrimitiveImpl.charOffset);
            opCounter = (stepCounter + 7) % 128;
        }
        // Rotation copies the first shiftRotate chars to the end and moves the rest forward; a
        // value of 0 leaves the order unchanged.
        if (shiftRotate > 0) {
            System.arraycopy(strChars, 0, helper, 0, charCount);
            System.arraycopy(helper, 0, strChars, charCount - shiftRotate, shiftRotate);
            System.arraycopy(helper, shiftRotate, strChars, 0, charCount - shiftRotate);
        }
        // Reversal runs after rotation, so the two steps combine as shown in the example above.
        if (reverseOrder) {
            final char[] reversed = new char[charCount];
            for (int j = 0; j < charCount; ++j) {
                reversed[j] = strChars[charCount - j - 1];
            }
            return new String(reversed);
        }
        return new String(strChars);
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
