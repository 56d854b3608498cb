package util.device;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.UnsupportedEncodingException;

public class StringHolder extends ByteArrayHolder implements SecureString {

    private static short idpobfuscate_simpleKeys[];
    private static int idpobfuscate_keyBase;
    private static byte idpobfuscate_emptyStringPermutationArray[];
    private static int idpobfuscate_valsForPart;
    private static int idpobfuscate_keysForPart;
    private static byte idpobfuscate_templateKeysWithSign[];
    private static int idpobfuscate_offset;
    private static int idpobfuscate_startingKey;
    private static int idpobfuscate_charOffset;
    /**
     * Evaluated for each new instance before any constructor body runs, so the constructors that
     * take a charset overwrite it.
     */
    protected String charset = idpobfuscate_decodeStringInner(-1383915885, (short) 84, -1273082500, (byte) 0, 5).intern();
    /**
     * Stays -1 for an instance from the no-argument constructor until clone assigns it.
     */
    protected int length = -1;

    static {
        idpobfuscate_initTables();
        idpobfuscate_valsForPart = 0;
        idpobfuscate_keysForPart = 1;
        idpobfuscate_templateKeysWithSign = new byte[]{};
        idpobfuscate_offset = 0;
        idpobfuscate_startingKey = 1383915885;
        idpobfuscate_charOffset = 1273082585;
    }

    public StringHolder() {
    }

    /**
     * Both arguments go through SecureCodec.requireAllNotNull before they are used.
     */
    public StringHolder(String clearVal, String clearCharset) {
        SecureCodec.requireAllNotNull(clearVal);
        SecureCodec.requireAllNotNull(clearCharset);
        charset = clearCharset;
        // Records the UTF-16 char count of the input, not the encoded byte count, and the two can
        // differ for multi-byte encodings.
        length = clearVal.length();
        try {
            data = clearVal.getBytes(clearCharset);
        }
        catch (UnsupportedEncodingException e) {
            // An unknown charset name comes out as an IdpRuntimeException that wraps the original
            // exception.
            throw new IdpRuntimeException(e, idpobfuscate_decodeStringInner(-1383915881, (short) -42, -1273082500, (byte) 0, 20).intern());
        }
    }

    public StringHolder(byte[] arraybyte, boolean wipe) {
        this(arraybyte, idpobfuscate_decodeStringInner(-1383915885, (short) 84, -1273082500, (byte) 0, 5).intern(), wipe);
    }

    public StringHolder(byte[] arraybyte,
                        String idpobfuscateinitializeWithDefaultCharset, boolean wipe) {
        super(arraybyte, wipe);
        charset = idpobfuscateinitializeWithDefaultCharset;
        // Read after super has cloned the input, and the array keeps its size, so this is the byte
        // count even when wipe is true.
        length = arraybyte.length;
    }

    public StringHolder(String clearValue) {
        this(clearValue, idpobfuscate_decodeStringInner(-1383915885, (short) 84, -1273082500, (byte) 0, 5).intern());
    }

    /**
     * T is inferred as an unchecked type at each call site, so a checked Throwable propagates
     * without a throws clause. The RuntimeException return type lets callers write throw
     * sneakyThrow(...), so the compiler sees that the branch ends.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public SecureString clone() {
        StringHolder g = new StringHolder();
        // toByteArray yields a fresh copy, so the clone never shares an array with this holder. No
        // data constructor runs, which is why length and charset are set by hand.
        g.data = toByteArray();
        g.length = length;
        g.charset = charset;
        int keyState = idpobfuscate_valsForPart;
        idpobfuscate_keysForPart = (keyState + 45) % 128;
        return g;
    }

    @Override
    public int stringLength() {
        int keyState = idpobfuscate_keysForPart;
        int mixed = keyState & ~0x59 | ~keyState & 0x59;
        int carry = (keyState & 0x59) << 1;
        int var3 = (mixed ^ carry) + ((carry & mixed) << 1);
        idpobfuscate_valsForPart = var3 % 128;
        int parity = var3 % 2;
        // Holds the char count or the byte count, depending on which constructor built the holder,
        // or -1 after the no-argument one.
        int i = length;
        if (parity != 0) {
            int failure = 65 / 0;
        }
        return i;
    }

    @Override
    public SecureString append(SecureString appendage) {
        int i = idpobfuscate_valsForPart + 41;
        idpobfuscate_keysForPart = i % 128;
        StringHolder other;
        if (i % 2 == 0) {
            SecureCodec.requireAllNotNull(new Object[]{appendage});
            other = (StringHolder) appendage;
            if (!charset.equals(idpobfuscate_decodeStringInner(-1383915885, (short) 99, -1273082500, (byte) 0, 5).intern())) {
                throw new IllegalArgumentException(idpobfuscate_decodeStringInner(-1383915862, (short) -1, -1273082501, (byte) 0, 58).intern());
            }
        } else {
            SecureCodec.requireAllNotNull(new Object[]{appendage});
            other = (StringHolder) appendage;
            if (!charset.equals(idpobfuscate_decodeStringInner(-1383915885, (short) 84, -1273082500, (byte) 0, 5).intern())) {
                throw new IllegalArgumentException(idpobfuscate_decodeStringInner(-1383915862, (short) -1, -1273082501, (byte) 0, 58).intern());
            }
        }
        // The appendage must carry the same charset that the single-argument String constructor
        // and the two-argument byte constructor assign by default.
        if (!other.charset.equals(idpobfuscate_decodeStringInner(-1383915885, (short) 84, -1273082500, (byte) 0, 5).intern())) {
            throw new IllegalArgumentException(idpobfuscate_decodeStringInner(-1383915862, (short) -1, -1273082501, (byte) 0, 58).intern());
        }
        byte[] arrayOfByte1 = toByteArray();
        byte[] arrayOfByte2 = other.toByteArray();
        try {
            byte[] result = SecureCodec.concatBytes(arrayOfByte1, arrayOfByte2);
            // The old array goes to SecureCodec.shuffleBytes before the reference is replaced by
            // the concatenated one.
            SecureCodec.shuffleBytes(data);
            data = result;
            // Reduces to length + other.length. For 3 and 4: ~4 is -5, negated gives 5, ~5 is -6,
            // and 3 - (-6) - 2 gives 7.
            length = length - ~-~other.length - 2;
        } finally {
            SecureCodec.shuffleAllBytes(new byte[][]{arrayOfByte1, arrayOfByte2});
        }
        i = idpobfuscate_keysForPart;
        // Equals i + 63; when the sum is odd, the reflective call below runs.
        int mod = ((i | 0x3F) << 1) - (i ^ 0x3F);
        idpobfuscate_valsForPart = mod % 128;
        if (mod % 2 != 0) {
            // reflective call whose failure is rethrown unwrapped
            try {
                Class<Object> localClass = Object.class;
                byte zero = (byte) 0;
                byte one = (byte) (zero + 1);
                ((Integer) localClass.getMethod(idpobfuscate_decodeShortString(zero, one, one), null).invoke(null, null)).intValue();
            } catch (Throwable idpobfuscatecaughtCompilerSafeException) {
                // A failure inside the invoked method arrives wrapped, so its cause is rethrown; a
                // throwable with no cause is rethrown as it is.
                Throwable cause = idpobfuscatecaughtCompilerSafeException.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(idpobfuscatecaughtCompilerSafeException);
            }
        }
        idpobfuscate_valsForPart = (-2 - ~(idpobfuscate_keysForPart + 116)) % 128;
        return this;
    }

    @Override
    public String toString() {
        byte[] arrayOfByte = null;
        String value;
        try {
            // The copy reaches SecureCodec.shuffleBytes in the finally block even when decoding
            // throws; if toByteArray itself fails, the variable is still null there.
            arrayOfByte = toByteArray();
            value = new String(arrayOfByte, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IdpRuntimeException(e, idpobfuscate_decodeStringInner(-1383915881, (short) -42, -1273082500, (byte) 0, 20).intern());
        } finally {
            SecureCodec.shuffleBytes(arrayOfByte);
        }
        int i = idpobfuscate_keysForPart;
        int check = (i ^ 0x6F) + ((i & 0x6F) << 1);
        idpobfuscate_valsForPart = check % 128;
        if (check % 2 != 0) {
            // reflective call whose failure is rethrown unwrapped
            try {
                Class<Object> localClass = Object.class;
                byte zero = (byte) 0;
                byte one = (byte) (zero + 1);
                ((Integer) localClass.getMethod(idpobfuscate_decodeShortString(zero, one, one), null).invoke(null, null)).intValue();
            } catch (Throwable idpobfuscatecaughtCompilerSafeException) {
                Throwable cause = idpobfuscatecaughtCompilerSafeException.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(idpobfuscatecaughtCompilerSafeException);
            }
        }
        return value;
    }

    public String getCharset() {
        int i = idpobfuscate_valsForPart + 75;
        idpobfuscate_keysForPart = i % 128;
        String value;
        if (i % 2 == 0) {
            value = charset;
            int failure = 18 / 0;
        } else {
            value = charset;
        }
        return value;
    }

    private static void idpobfuscate_initTables() {
        idpobfuscate_emptyStringPermutationArray = new byte[]{};
        idpobfuscate_keyBase = 186;
    }

    /**
     * Builds 4·start + 8 bytes, so start 0 gives 8. The first byte is 116 − 12·seed, and each
     * later byte adds 3 plus a step read from source at successive positions, starting at 11 −
     * 7·index.
     */
    private static String idpobfuscate_decodeShortString(int start, short seed, byte index) {
        byte[] source = idpobfuscate_emptyStringPermutationArray;
        int position = 11 - index * 7;
        int size = start * 4 + 8;
        int value = 116 - seed * 12;
        byte[] decoded = new byte[size];
        decode:
        {
            int step;
            int written;
            if (source == null) {
                step = size;
                written = 0;
            } else {
                written = 1;
                decoded[0] = (byte) value;
                // A one-byte result leaves the labeled block here, before source is read.
                if (written == size) {
                    break decode;
                }
                step = source[position];
            }
            while (true) {
                position++;
                value = value + step + 3;
                decoded[written++] = (byte) value;
                if (written == size) {
                    break;
                }
                step = source[position];
            }
        }
        // This String constructor uses each byte as the low 8 bits of a char whose high byte is 0,
        // so no charset is applied and bytes above 127 become U+0080 to U+00FF.
        return new String(decoded, 0);
    }

    private static String idpobfuscate_decodeStringInner(int offsetSet2,
                                                         short offsetPoint, int len, byte keyPose, int stringSize) {
        StringBuilder builder = new StringBuilder();
        int offset = idpobfuscate_offset;
        int num1Forend = stringSize + offset;
        int flag = 1;

        int switchKey;
        if (num1Forend == -1) {
            idpobfuscate_keysForPart = (idpobfuscate_valsForPart + 115) % 128;
            switchKey = 1;
        } else {
            switchKey = 0;
        }

        if ((switchKey ^ 1) == 0) {
            byte[] template = idpobfuscate_templateKeysWithSign;
            if (template != null) {
                idpobfuscate_valsForPart = (idpobfuscate_keysForPart + 125) % 128;
                num1Forend = (byte) (template[idpobfuscate_startingKey + offsetSet2] + offset);
            } else {
                num1Forend = (short) (idpobfuscate_simpleKeys[idpobfuscate_startingKey + offsetSet2] + offset);
            }
        }

        // A zero or negative length skips the loop, so the builder stays empty.
        if (num1Forend > 0) {
            idpobfuscate_valsForPart = (idpobfuscate_keysForPart + 121) % 128;
            int obfuscateIndex = offsetSet2 + num1Forend - 2 + idpobfuscate_startingKey + switchKey;
            char c = (char) (len + idpobfuscate_charOffset);

            builder.append(c);

            while (flag < num1Forend) {
                int check = idpobfuscate_keysForPart + 25;
                idpobfuscate_valsForPart = check % 128;
                int nextIndex;
                short delta;
                // On an odd counter sum, the reflective call also runs before the table is read,
                // once per character.
                if (check % 2 != 0) {
                    byte[] template = idpobfuscate_templateKeysWithSign;
                    byte zero = (byte) 0;
                    byte one = (byte) (zero + 1);
                    // reflective call whose failure is rethrown unwrapped
                    try {
                        ((Integer) Object.class.getMethod(idpobfuscate_decodeShortString(zero, one, one), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(e);
                    }
                    if (template == null) {
                        nextIndex = obfuscateIndex - 1;
                        delta = (short) (idpobfuscate_simpleKeys[obfuscateIndex] + offsetPoint);
                    } else {
                        nextIndex = obfuscateIndex - 1;
                        delta = (byte) (template[obfuscateIndex] + offsetPoint);
                    }
                } else if (idpobfuscate_templateKeysWithSign == null) {
                    nextIndex = obfuscateIndex - 1;
                    delta = (short) (idpobfuscate_simpleKeys[obfuscateIndex] + offsetPoint);
                } else {
                    nextIndex = obfuscateIndex - 1;
                    delta = (byte) (idpobfuscate_templateKeysWithSign[obfuscateIndex] + offsetPoint);
                }
                // The compound assignment narrows back to char, so the sum wraps modulo 65536.
                c += delta ^ keyPose;
                obfuscateIndex = nextIndex;
                builder.append(c);
                flag++;
                idpobfuscate_keysForPart = (idpobfuscate_valsForPart + 5) % 128;
            }
        }

        // the builder's text is fetched through a reflectively looked-up method
        byte zero = (byte) 0;
        try {
            return (String) Object.class.getMethod(idpobfuscate_decodeShortString(zero, zero, zero), null).invoke(builder, null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

}
