/*
 * Builds a provisioning result tagged with the version-1 protocol and checks sizes by message type
 * after the superclass has stored the fields. Type 1 requires length 16 and a 16-byte value, type
 * 2 accepts length and value-size pairs 20 and 32, 32 and 32, or 64 and 64, and any other type
 * passes unchecked. Rejections throw IllegalArgumentException with text from decodeChars.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningProtocol;

public class ProtocolV1Message extends ProvisioningResult {

    private static int decodeIndex = 1;

    private static int decodeMode;

    private static char[] charTable = {};

    public ProtocolV1Message(final byte type, final int length, final int version, final int pad, final byte[] key, final byte[] value) {
        super(DskppProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), type, length, version, pad, key, value);
        switch (type) {
            case 1:
                // The value size is tested before length, so a type-1 message wrong in both fails
                // on this first test.
                if (value.length != 16) {
                    throw new IllegalArgumentException(decodeChars(new int[] { }, false, "").intern());
                }
                if (length != 16) {
                    throw new IllegalArgumentException(decodeChars(new int[] { }, false, "").intern());
                }
                break;
            case 2:
                if ((length == 20 && value.length == 32)
                        || (length == 32 && value.length == 32)
                        || (length == 64 && value.length == 64)) {
                    break;
                }
                throw new IllegalArgumentException(decodeChars(new int[] { }, false, "").intern());
        }
    }

    // Decodes an obfuscated string from charTable.
    private static String decodeChars(final int[] spec, final boolean reverse, final String flags) {
        try {
            byte[] flagBytes = null;
            decodeIndex = (decodeMode + 51) % 128;
            if (flags != null) {
                // Flags are read by position, so they need at least length bytes; each flag byte
                // equal to 1 adds one to the matching output character.
                flagBytes = flags.getBytes("");
                decodeMode = (decodeIndex + 65) % 128;
            }
            int index = 0;
            // spec holds four ints: start offset into charTable, character count, an amount
            // subtracted from each character when positive, and a left-rotation count.
            final int start = spec[0];
            final int length = spec[1];
            final int delta = spec[2];
            final int rotation = spec[3];
            final char[] table = charTable;
            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);
            if (flagBytes != null) {
                char[] mixed = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flagBytes[i] == 1) {
                        // Each output is twice the input minus the previous output, plus one where
                        // flagged; inputs 3 and 5 with flags 1 and 0 give 7, then 10 minus 7,
                        // which is 3.
                        mixed[i] = (char) ((chars[i] << 1) + 1 - previous);
                        decodeMode = (decodeIndex + 9) % 128;
                    } else {
                        mixed[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = mixed[i];
                }
                chars = mixed;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes
                // cdeab.
                final int tail = length - rotation;
                System.arraycopy(copy, 0, chars, tail, rotation);
                System.arraycopy(copy, rotation, chars, 0, tail);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = chars[length - i - 1];
                }
                decodeMode = (decodeIndex + 31) % 128;
                chars = reversed;
            }
            if (delta > 0) {
                for (; index < length; index++) {
                    chars[index] -= spec[2];
                }
            }
            return new String(chars);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws any Throwable unchecked; the inferred type lets callers pass checked exceptions on
     * without declaring them.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

}
