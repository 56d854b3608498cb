/*
 * Holds the signature keys and secure byte arrays given by the caller and hands them out by
 * 1-based index. Indexes outside the accepted range raise MspException code -4. The constructor
 * stores the list references as given. The static counters cursor and phase are advanced on each
 * call, and their parity can change the accepted range or add a reflective call. Message text and
 * method names are built from the static tables by decodeString and decodeLiteral.
 */
package util.msp.keys;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.msp.MspConfiguration;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.msp.exception.MspException;

import java.util.List;

public class MspKeyConfiguration extends MspConfiguration {

    private static byte[] literalTable;
    private static short[] literalShorts;
    private static int initialSeed;
    private static int cursor;
    private static int phase;
    private static byte[] literalBytes;
    private static int literalOff;
    private static int litA;
    private static int litB;
    /**
     * Protected, so subclasses can read or replace the lists directly.
     */
    protected List<MspSignatureKey> signatureKeys;
    protected List<SecureByteArray> secureByteArrays;

    static {
        initLiterals();
        cursor = 0;
        phase = 1;
        literalBytes = new byte[]{};
        literalOff = 54;
        litA = 2108072690;
        litB = 2112773549;
    }

    public MspKeyConfiguration(
        List<SecureByteArray> secureByteArrays,
        List<MspSignatureKey> signatureKeys) {

        // The lists are stored as given, without a copy or a null check, so a null list fails only
        // when an element is requested.
        this.signatureKeys = signatureKeys;
        this.secureByteArrays = secureByteArrays;
    }

    private static void initLiterals() {
        byte[] table = {};

        literalTable = table;
        initialSeed = 36;
    }

    /**
     * Returns the signature key at the given 1-based index.
     */
    public MspSignatureKey getSignatureKey(int index) throws MspException {
        int state = phase;
        cursor = (state + 51) % 128;
        // Indexes of zero or below are rejected; index 1 maps to element 0.
        if (index > 0) {
            int branch = state + 75;
            cursor = branch % 128;
            // the upper bound depends on the parity of the counter
            if (branch % 2 != 0 ? index <= 88 : index <= 15) {
                MspSignatureKey key = signatureKeys.get(index - 1);
                phase = (cursor + 107) % 128;
                return key;
            }
        }
        throw new MspException(-4, decodeString(-2108072690, (short) 7, -2112773474, (byte) 0, -55).intern());
    }

    /**
     * Returns the secure byte array at the given 1-based index.
     */
    public SecureByteArray getSecureByteArray(int index) throws MspException {
        try {
            int branch = phase + 119;
            cursor = branch % 128;
            if (branch % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 1), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Accepts indexes 1 through 15.
            if (index <= 15 && index > 0) {
                SecureByteArray array = secureByteArrays.get(index - 1);
                phase = (cursor + 59) % 128;
                return array;
            } else {
                throw new MspException(-4, decodeString(-2108072690, (short) 7, -2112773474, (byte) 0, -55).intern());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The first character is seed + litB. Each later character adds (table entry + xor) ^ keyMask
     * to the previous one, while the index into the table steps down by one. Both callers pass
     * literalRef -55, which with literalOff 54 gives keyLen -1, so the length is read from the
     * table at litA + offset. The result is then produced from the builder through a no-argument
     * method looked up by reflection.
     */
    private static String decodeString(int offset, short xor, int seed, byte keyMask, int literalRef) {
        try {
            StringBuilder sb = new StringBuilder();
            int base = literalOff;
            int keyLen = literalRef + base;
            int step = 0;
            int fromTable;
            if (keyLen == -1) {
                cursor = (phase + 101) % 128;
                fromTable = 1;
            } else {
                cursor = (phase + 81) % 128;
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] bytes = literalBytes;
                if (bytes != null) {
                    keyLen = (byte) (bytes[litA + offset] + base);
                } else {
                    keyLen = (short) (literalShorts[litA + offset] + base);
                }
            }

            // A length of zero or less leaves the builder empty.
            if (keyLen > 0) {
                int state = phase;
                int branch = state + 23;
                cursor = branch % 128;
                int start;
                if (branch % 2 != 0) {
                    start = (offset / keyLen >>> 5) % litA;
                    if (fromTable != 0) {
                        state += 109;
                        cursor = state % 128;
                        step = 1;
                    }
                } else {
                    start = offset + keyLen - 2 + litA;
                    if (fromTable != 0) {
                        state += 109;
                        cursor = state % 128;
                        step = 1;
                    }
                }
                int index = start + step;
                char c = (char) (seed + litB);

                sb.append(c);
                for (int i = 1; i < keyLen; i++) {
                    byte[] bytes = literalBytes;
                    int next;
                    short temp;
                    if (bytes != null) {
                        next = index - 1;
                        temp = (byte) (bytes[index] + xor);
                    } else {
                        next = index - 1;
                        temp = (short) (literalShorts[index] + xor);
                    }
                    // Character arithmetic wraps modulo 65536, so the running sum stays a valid
                    // char.
                    c += temp ^ keyMask;
                    index = next;
                    sb.append(c);
                }
            }
            try {
                // The arguments that choose the reflective method name are derived from
                // literalTable[16].
                byte first = (byte) (literalTable[16] - 1);
                byte second = (byte) (first - 1);
                return (String) Object.class.getMethod(decodeLiteral(first, second, second), (Class<?>[]) null)
                        .invoke(sb, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds 8 - 4b bytes. The first byte is 116 - 12c, and each following byte adds the next
     * table entry plus 3. With no table, the starting value and index are shifted by i before the
     * loop.
     */
    private static String decodeLiteral(short a, short b, short c) {
        int i = (a * 7) + 4;
        byte[] b2 = literalTable;
        int n = 116 - (12 * c);
        int m = b * 4;
        byte[] b3 = new byte[8 - m];
        int last = 7 - m;
        int j;

        if (b2 == null) {
            int next = i;
            next++;
            j = 0;
            n = n + i + 3;
            i = next;
        } else {
            j = 0;
        }

        while (true) {
            b3[j] = (byte) n;
            if (j == last) {
                return new String(b3, 0);
            }
            byte value = b2[i];
            j++;
            i++;
            n = n + value + 3;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown unchanged without being
        // declared.
        throw (T) thrown;
    }
}
