/*
 * Fingerprint source that carries one extra boolean flag alongside the data and active types
 * handled by its superclass, read back through isCustom. Each isCustom call steps the static
 * counters ls and rs, and their parity picks the branch that runs; every branch that completes
 * returns the stored flag.
 */
package util.devicefingerprint.token;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

public class CustomFingerprintSource extends DeviceFingerprintSource {
    protected boolean custom;
    // parity counters that select between equivalent and trapping branches
    private static int ls;
    private static int rs;
    /**
     * Stores noCopy as the custom flag; postFix and the active types go unchanged to the
     * superclass constructor.
     */
    public CustomFingerprintSource(boolean noCopy, byte[] postFix, DeviceFingerprintSource.Type... active) {
        super(postFix,active);
        custom = noCopy;
    }

    // Decodes an obfuscated method name from the key table.
    private static String decodeMethodName(byte start, short base, short size) {
        // When KEY is set, the first output byte is base*4+104 and each later byte is the previous
        // one minus the table byte at the cursor plus 3, for size*4+8 bytes in all.
        int value = start * 2 + 4;
        byte[] table = KEY;
        int length = size * 4 + 8;
        int startValue = base * 4 + 104;
        byte[] chars = new byte[length];
        decode: {
            int cursor;
            int delta;
            int index;
            if (table == null) {
                cursor = value;
                delta = length;
                index = 0;
            } else {
                index = 0;
                cursor = value;
                value = startValue;
                chars[index] = (byte) value;
                if (++index == length) {
                    break decode;
                }
                delta = table[cursor];
            }
            while (true) {
                cursor++;
                value = value + -delta + 3;
                chars[index] = (byte) value;
                if (++index == length) {
                    break;
                }
                delta = table[cursor];
            }
        }
        return new String(chars, 0);
    }

    public boolean isCustom() {
        try {
            int state = rs;
            boolean result = custom;
            // mixed plus carry equals state plus 0x31, so next is rs+49; with rs at its start
            // value 1, next is 50, ls becomes 50 and the even parity returns the flag directly.
            int mixed = state & ~0x31 | ~state & 0x31;
            int carry = -(-((state & 0x31) << 1));
            int next = ((mixed | carry) << 1) - (carry ^ mixed);
            ls = next % 128;
            if(next%2!=0) {
                try {
                    Class<Object> type = Object.class;
                    byte start = (byte) 0;
                    byte base = (byte) start;
                    ((Integer) type.getMethod(decodeMethodName(start, base, (byte) base), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    return result;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if(cause != null)throw cause;
                    throw error;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    private static byte[] KEY = null;
    private static int tableSeed;
    static {initKeyTable();ls=0;rs=1;}
    private static void initKeyTable(){KEY=new byte[]{};tableSeed=102;}

    /**
     * Casting to the inferred type parameter is erased at run time, so a checked throwable escapes
     * unwrapped without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
