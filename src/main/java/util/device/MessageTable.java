/*
 * Turns native status codes into results or exceptions: verify returns true for code 0 and
 * otherwise throws an exception whose class and numeric code depend on the status. The message
 * text comes from a character table filled once in the static initializer. decode rebuilds one
 * message by XOR-ing a slice of that table, and message chooses the slice for each status code.
 * The static counters idx and fmap are rewritten on every call and are shared by all three
 * methods.
 */
package util.device;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootPolicyException;
import util.errors2.NativeCallException;

import java.nio.ByteBuffer;

public class MessageTable {
    /**
     * Every start and length passed to decode must stay inside these 1573 entries; the highest
     * slice used, 1547 plus 26, ends exactly at 1573.
     */
    private static char[] data;
    /**
     * decode multiplies this by each character's position; only the low 16 bits of the XOR result
     * survive the char cast.
     */
    private static long mask = -4283821270653759008L;
    // Counters that are stirred on every call
    private static int idx = 0;
    /**
     * Both counters are only ever set to a non-negative sum taken % 128, so they stay in 0..127;
     * the parity of fmap steers the branches in decode and verify.
     */
    private static int fmap = 1;

    static {
        try {
            byte[] bytes = "".getBytes("ISO-8859-1");
            char[] chars = new char[1573];
            // ByteBuffer reads chars big-endian, two bytes per char, so 1573 chars need 3146
            // bytes; get throws if fewer are available, and that failure is passed to rethrow.
            ByteBuffer.wrap(bytes).asCharBuffer().get(chars, 0, 1573);
            data = chars;
        } catch (Throwable e) {
            // rethrow never returns, so the throw keyword here only lets the compiler see that the
            // block ends; the original exception escapes unwrapped.
            throw rethrow(e);
        }
    }

    /**
     * Builds a string of exactly length chars from data starting at start, masking each with its
     * position and the per-message key.
     */
    private static String decode(int start, int length, char key) {
        int current = fmap;
        idx = (current + 55) % 128;
        char[] buf = new char[length];
        idx = (current + 79) % 128;
        int l = 0;
        while (l < length) {
            int step = fmap + 31;
            idx = step % 128;
            if (step % 2 != 0) {
                buf[l] = (char) (data[start >> l] & (l | mask) ^ key);
                l += 62;
                continue;
            }
            // Example: at l = 0 the position term is zero, so the first char is data[start] ^ key,
            // and with key '\0' it is data[start] unchanged.
            buf[l] = (char) (data[start + l] ^ l * mask ^ key);
            l++;
        }
        String s = new String(buf);
        return s;
    }

    /**
     * Maps a status code to its (start, length, key) slice and returns the decoded text, interned
     * so repeated lookups share one String.
     */
    private static String message(int id) {
        idx = (fmap + 99) % 128;

        String s;
        switch (id) {
            case -3001:
                // verify reaches this case only through its early check, which wraps the text in a
                // NativeCallException with code 3238.
                s = decode(1476, 22, '\0').intern();
                fmap = (idx + 93) % 128;
                break;
            case -3000:
                s = decode(1453, 23, '\0').intern();
                break;
            case -1300:
                s = decode(1424, 29, '\0').intern();
                fmap = (idx + 49) % 128;
                break;
            case -900:
                s = decode(1402, 22, '\0').intern();
                break;
            case 0:
                s = decode(0, 7, '\u4649').intern();
                break;
            case -301:
                s = decode(933, 25, '\u90e2').intern();
                break;
            case -300:
                s = decode(851, 82, '\0').intern();
                break;
            case -604:
                s = decode(1247, 28, '\0').intern();
                break;
            case -603:
                s = decode(1326, 22, '\0').intern();
                break;
            case -602:
                s = decode(1299, 27, '\ua89d').intern();
                fmap = (idx + 25) % 128;
                break;
            case -601:
                s = decode(1275, 24, '\u6a74').intern();
                idx = (fmap + 43) % 128;
                break;
            case -600:
                s = decode(1216, 31, '\0').intern();
                break;
            case -133:
                s = decode(1192, 24, '\0').intern();
                idx = (fmap + 111) % 128;
                break;
            case -132:
                s = decode(1173, 19, '\u7a5d').intern();
                break;
            case -131:
                s = decode(1358, 44, '\u6979').intern();
                break;
            case -130:
                s = decode(1348, 10, '\0').intern();
                break;
            case -129:
                s = decode(1106, 25, '\u2fa6').intern();
                break;
            case -128:
                s = decode(1073, 33, '\0').intern();
                break;
            case -127:
                s = decode(1131, 42, '\u11d9').intern();
                break;
            case -126:
                s = decode(1049, 24, '\0').intern();
                break;
            case -125:
                s = decode(989, 60, '\0').intern();
                break;
            case -124:
                s = decode(958, 31, '\0').intern();
                fmap = (idx + 81) % 128;
                break;
            case -123:
                s = decode(837, 14, '\uc3b4').intern();
                break;
            case -122:
                s = decode(799, 38, '\udc2a').intern();
                break;
            case -121:
                s = decode(760, 39, '\u6b75').intern();
                break;
            case -120:
                s = decode(713, 47, '\u3454').intern();
                break;
            case -119:
                s = decode(666, 47, '\0').intern();
                fmap = (idx + 115) % 128;
                break;
            case -118:
                s = decode(619, 47, '\ufb0a').intern();
                break;
            case -117:
                s = decode(602, 17, '\uf84b').intern();
                fmap = (idx + 105) % 128;
                break;
            case -116:
                s = decode(576, 26, '\uc723').intern();
                break;
            case -115:
                s = decode(547, 29, '\ufec8').intern();
                fmap = (idx + 85) % 128;
                break;
            case -114:
                s = decode(521, 26, '\0').intern();
                fmap = (idx + 117) % 128;
                break;
            case -113:
                s = decode(496, 25, '\u57b7').intern();
                idx = (fmap + 41) % 128;
                break;
            case -112:
                s = decode(463, 33, '\0').intern();
                break;
            case -111:
                s = decode(438, 25, '\u26f3').intern();
                idx = (fmap + 99) % 128;
                break;
            case -110:
                s = decode(404, 34, '\0').intern();
                break;
            case -109:
                s = decode(381, 23, '\0').intern();
                break;
            case -108:
                s = decode(325, 56, '\0').intern();
                idx = (fmap + 1) % 128;
                break;
            case -107:
                s = decode(294, 13, '\0').intern();
                fmap = (idx + 43) % 128;
                break;
            case -105:
                s = decode(231, 63, '\u2c45').intern();
                break;
            case -104:
                s = decode(183, 48, '\ud2b2').intern();
                idx = (fmap + 93) % 128;
                break;
            case -103:
                s = decode(115, 68, '\0').intern();
                break;
            case -102:
                s = decode(58, 57, '\0').intern();
                fmap = (idx + 119) % 128;
                break;
            case -101:
                s = decode(7, 51, '\u685d').intern();
                fmap = (idx + 33) % 128;
                break;
            case -100:
                s = decode(307, 18, '\0').intern();
                break;
            default:
                // Any code without its own case here, such as -605 or -106, receives this shared
                // fallback text.
                s = decode(1498, 22, '\0').intern();
                idx = (fmap + 1) % 128;
                break;
        }
        // Runs after every branch, so every lookup leaves fmap in 0..127.
        fmap = (idx + 37) % 128;
        return s;
    }

    /**
     * Returns true only for status 0; every other input ends in a throw. The message text is
     * fetched only on the paths that need it, and some paths throw without any text.
     */
    public static boolean verify(int i) throws DeviceFingerprintException,
            PasswordManagerException, IdpStorageException, NativeCallException {
        int current = fmap;
        int step = current + 15;
        idx = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        // -3001 is checked before the switch because it is the only status mapped to
        // NativeCallException code 3238.
        if (i == -3001) {
            throw new NativeCallException(3238, message(i));
        }
        switch (i) {
            // These statuses leave the switch through the break and reach the NativeCallException
            // with code 3237 below.
            case -3000:
            case -123:
                break;
            case -1300:
                // Unlike the other thrown exceptions, this one is built without a message.
                throw new RootPolicyException();
            case -900:
            case -301:
            case -300:
                throw new IdpStorageException(message(i));
            case 0:
                idx = (current + 19) % 128;
                return true;
            case -605:
                // message has no case for -605, so it would return the fallback text; this slice
                // is decoded directly instead, under code 3228 rather than 3223.
                throw new PasswordManagerException(3228, decode(1520, 27, '\0').intern());
            case -604:
            case -603:
            case -602:
            case -601:
            case -600:
                throw new PasswordManagerException(3223, message(i));
            case -133:
            case -122:
                // Only -133 and -122 are reported as fingerprint failures; the other -1xx codes
                // are in the group below.
                throw new DeviceFingerprintException(message(i));
            case -132:
            case -131:
            case -130:
            case -129:
            case -128:
            case -127:
            case -126:
            case -125:
            case -124:
            case -121:
            case -120:
            case -119:
            case -118:
            case -117:
            case -116:
            case -115:
            case -114:
            case -113:
            case -112:
            case -111:
            case -110:
            case -109:
            case -108:
            case -105:
            case -104:
            case -103:
            case -102:
            case -100:
                break;
            case -107:
                throw new IllegalStateException();
            case -101:
                throw new IllegalArgumentException();
            default:
                // Unknown statuses are reported as storage errors with a fixed text, not through
                // message.
                throw new IdpStorageException(decode(1547, 26, '\0').intern());
        }
        // Reached only through a break in the switch above; for example, -123 arrives here as code
        // 3237 with the text from message(-123).
        throw new NativeCallException(3237, message(i));
    }

    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is thrown
     * as is without being declared. The RuntimeException return type only lets callers write throw
     * rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
    }
}
