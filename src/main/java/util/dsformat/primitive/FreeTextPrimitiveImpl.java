/*
 * Supplies a free-text formatting primitive that declares ISO-8859-15 text and type E0, and checks
 * input before its base class does. The check casts the input to StringHolder and compares its
 * charset with a string from decodeString, throwing DsDataFormatException when they differ.
 * decodeString builds text by passing char pairs through CharScrambler, and decodeCheckName builds
 * a name from running sums over decodeTable. Every method rewrites the shared static counters
 * opCounter and stepCounter modulo 128, and the parity of a counter sum decides whether a
 * reflective call on Object runs.
 */
package util.dsformat.primitive;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.TextPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.FreeTextPrimitive;

import util.device.StringHolder;
import util.app.core.formatting.TextPrimitiveBase;
import util.app.core.text.CharScrambler;

public class FreeTextPrimitiveImpl extends TextPrimitiveBase implements FreeTextPrimitive {
    /**
     * Byte table read by decodeCheckName; the static block installs it through initDecodeTable.
     */
    private static byte[] decodeTable;
    private static int decodeKey;
    /**
     * Shared by all instances; each update has the form (other + constant) % 128, so both stay
     * within 0..127 and their values depend on the order of all earlier calls.
     */
    private static int opCounter;
    private static int stepCounter;
    /**
     * The four key chars go to CharScrambler.scramble in the order B, D, C, A.
     */
    private static char charKeyA;
    private static char charKeyB;
    private static char charKeyC;
    private static char charKeyD;

    static {
        decodeTable = null;
        // Must run before any call to decodeCheckName, which reads the table without reloading it.
        initDecodeTable();
        opCounter = 0;
        stepCounter = 1;
        charKeyA = '\u2a06';
        charKeyB = '\u0680';
        charKeyC = '\uc332';
        charKeyD = '\u818f';
    }

    /**
     * Hands the name and fixed numeric arguments to TextPrimitiveBase; no per-instance state is
     * set here.
     */
    public FreeTextPrimitiveImpl(final String name) {
        super(224, name, -1, -1);
    }

    /**
     * Decodes two chars at a time, so the encoded length must be even, because the loop reads
     * chars[i + 1]. The first decoded char is then read as the count of chars that follow it.
     */
    private static String decodeString(final String encoded) {
        try {
            char[] chars = null;
            if (encoded != null) {
                chars = encoded.toCharArray();
                opCounter = (stepCounter + 69) % 128;
            }

            final char[] buffer = new char[chars.length];
            stepCounter = (opCounter + 77) % 128;
            final int length = chars.length;
            // Example: a 6-char input is scrambled as the pairs (0,1), (2,3) and (4,5), and each
            // result is written back to the same positions in buffer.
            for (int i = 0; i < length; i += 2) {
                opCounter = (stepCounter + 41) % 128;
                final char[] data = { chars[i], chars[i + 1] };
                CharScrambler.scramble(data, charKeyB, charKeyD, charKeyC, charKeyA);
                buffer[i] = data[0];
                buffer[i + 1] = data[1];
            }

            // the first decoded char holds the length of the text
            final String result = new String(buffer, 1, buffer[0]);
            final int step = opCounter + 109;
            stepCounter = step % 128;
            // When opCounter + 109 is even, a method found on Object under a name from
            // decodeCheckName is invoked by reflection before the result is returned.
            if (step % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeCheckName((byte) 0, (byte) 0, (byte) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    // Unwraps the reflective wrapper so the exception raised inside the invoked
                    // method propagates, not InvocationTargetException.
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return result;
        } catch (Throwable undeclared) {
            // Checked throwables pass through unchanged, so callers see the original exception
            // type even though none is declared.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Installs the table read by decodeCheckName and sets decodeKey.
     */
    private static void initDecodeTable() {
        decodeTable = new byte[] {};
        decodeKey = 202;
    }

    /**
     * validateInput runs first, so an input whose charset does not match fails before
     * TextPrimitiveBase's own assertion is reached.
     */
    @Override
    public void assertInputData(final SecureString input) {
        opCounter = (stepCounter + 89) % 128;
        validateInput(input);
        super.assertInputData(input);
        stepCounter = (opCounter + 83) % 128;
    }

    @Override
    public TextPrimitive.TextFormat getTextFormat() {
        opCounter = (stepCounter + 11) % 128;
        // The same constant is returned on every call; only the counters change.
        final TextPrimitive.TextFormat format = TextPrimitive.TextFormat.ISO_8859_15;
        stepCounter = (opCounter + 53) % 128;
        return format;
    }

    @Override
    public Primitive.PrimitiveType getType() {
        opCounter = (stepCounter + 39) % 128;
        final Primitive.PrimitiveType type = Primitive.PrimitiveType.E0;
        opCounter = (stepCounter + 15) % 128;
        return type;
    }

    /**
     * The cast means a SecureString that is not a StringHolder throws ClassCastException. The
     * comparison uses equals, so it is case-sensitive.
     */
    private void validateInput(final SecureString input) {
        try {
            final int step = stepCounter + 103;
            opCounter = step % 128;
            final String paramString = decodeString("");
            final boolean matches = paramString.intern().equals(((StringHolder) input)
                    .getCharset());
            // On an odd step the reflective call runs after the comparison but before a mismatch
            // is reported.
            if (step % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeCheckName((byte) 0, (byte) 0, (byte) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // The exception message comes from decodeString, so a mismatch is reported only after
            // that decode succeeds.
            if (!matches) {
                throw new DsDataFormatException(decodeString("").intern());
            }
            final int next = stepCounter + 55;
            opCounter = next % 128;
            // throw null raises NullPointerException when stepCounter + 55 is odd, and the outer
            // catch passes it on unchanged.
            if (next % 2 != 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds lengthSeed * 2 + 8 bytes. The first byte is valueSeed * 4 + 104, and each later byte
     * is the previous one minus the current table byte plus 3, read from index 4 - seed * 4
     * onward. With all seeds 0 this gives 8 bytes and reads the table at indexes 4 through 10.
     */
    private static String decodeCheckName(final int seed, final int valueSeed, final short lengthSeed) {
        final byte[] table = decodeTable;
        int value = 4 - seed * 4;
        final int doubled = lengthSeed * 2;
        int delta = valueSeed * 4 + 104;
        final byte[] out = new byte[doubled + 8];
        final int last = doubled + 7;
        int pos = 0;
        int index = value;
        done: {
            if (table != null) {
                value = delta;
                out[pos] = (byte) value;
                if (pos == last) {
                    break done;
                }
                delta = table[index];
                pos++;
            }
            while (true) {
                value = value + -delta + 3;
                index++;
                out[pos] = (byte) value;
                if (pos == last) {
                    break;
                }
                delta = table[index];
                pos++;
            }
        }
        // With hibyte 0 each byte fills only the low 8 bits of a char, so a negative byte becomes
        // a char in 0x80..0xFF.
        return new String(out, 0);
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the throwable leaves as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
