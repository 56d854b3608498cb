/*
 * Deletes a provisioned token after several checks, then may make one reflective call. deleteToken
 * needs a protocol version below V5 and a provider result whose state equals mode, and it refuses
 * when a debugger is reported. It then binds the inherited callback, writes three one-byte values,
 * wraps a valid result's key and IV, removes the token item and releases the result in a finally
 * block. Static counters stateA and stateB are stepped mod 128 throughout, and the parity of the
 * last step gates the reflective call.
 */
package util.provisioning3;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import util.device.SecureCodec;
import util.device.token.CipherMode;
import util.device.token.DeviceTokenHandle;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.errors3.FormattedRuntimeException;
import util.otp.TokenProvisioner;
import util.provisioning2.ProvisioningResult;
import util.provisioning2.ProvisioningResultProvider;

public class ProvisioningHandler extends TokenProvisioner {
    /**
     * State a result must report. With bit 7 flipped, 0x01 becomes the SLOT byte 0x81.
     */
    private byte mode = 0x01;

    static {
        initTables();
    }

    private static int seed;
    private static byte[] byteTable;

    public ProvisioningHandler(ProvisioningResultProvider resultProvider, DeviceTokenHandle handle) {
        super(resultProvider, handle);
    }

    @Override
    public void deleteToken(String tokenId, int protocolVersion) throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, NativeCallException {
        // obfuscation counter update
        stateB = ((stateA & ~0x07 | ~stateA & 0x07) + ((stateA & 0x07) << 1)) % 128;

        SecureCodec.requireAllNotNull(tokenId);
        SecureCodec.requireAllNotNull(protocolVersion);
        if (protocolVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5
                .getVersion())
        {
            throw new IllegalArgumentException(decryptString(127, null, null, "")
                    .intern());
        }
        ProvisioningResult provisioningResult = null;
        try {
            provisioningResult = resultProvider.getResult();
            // Equals (stateA + 101) % 128, because 2 * (a | b) - (a ^ b) is a + b. It runs only
            // when getResult returns.
            stateB = (((stateA | 0x66) << 1) - (stateA ^ 0x66) - 1) % 128;
        } catch (IdpProvisioningException error) {
            throw error;
        }
        if (provisioningResult.getState() != mode) {
            throw new IllegalStateException(decryptString(127, null, null, "")
                    .intern());
        }
        try {
            if (Environment.getChainProvider().isDebuggerAttached()) {
                throw new FormattedRuntimeException(decryptString(127, null, null, "")
                        .intern());
            }
            provisioningResult.bind(callback);
            byte mode = this.mode;
            if (provisioningResult.getState() != 0x01) {
                throw new IllegalStateException(decryptString(127, null, null, "")
                        .intern());
            }
            byte[] encoded2 = new byte[] {
                0x00
            };
            byte[] encoded3 = new byte[] {
                0x0a
            };
            // The SLOT byte keeps mode's low seven bits and flips bit 7, so 0x01 becomes 0x81.
            // FLAG then gets 0x00 and MARKER gets 0x0a.
            callback.write(CipherMode.SLOT, encodeByte((byte)
                    ((mode & ~127 | mode ^ 0xffffff80))));
            callback.write(CipherMode.FLAG, encoded2);
            callback.write(CipherMode.MARKER, encoded3);
            if (provisioningResult.isValid()) {
                // Reduces to (stateB + 61) % 128, because ~-x is x - 1. An invalid result skips
                // the wrapping but not the removal.
                stateA = (((stateB | 0x3d) << 1)
                        - ~-(~stateB & 0x3d | stateB & ~0x3d) - 1) % 128;
                callback.wrapKey(provisioningResult.getKey(), provisioningResult.getIv());
                stateB = (stateA + 109) % 128;
            }
            // Last step in the try, so a failing write or wrap leaves the item in place while the
            // result is still released.
            callback.removeItem(tokenId);
        } finally {
            provisioningResult.release();
        }
        // obfuscation counter update; an odd result triggers the reflective call
        int current = stateA;
        int mixed = current ^ 0x0f;
        int carry = (current & 0x0f) << 1;
        // (c ^ 15) + 2 * (c & 15) is c + 15, so next = (stateA + 15) % 128.
        int next = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
        stateB = next;
        int low = next & 0x2d;
        int high = next ^ 0x2d | low;
        // low + high is next + 45, which is odd exactly when next is even. For example, stateA 1
        // gives next 16 and total 61.
        int total = (low & high) + (low | high);
        stateA = total % 128;
        if ((total % 2 != 0x00)) {
            try {
                Class<?> target = Object.class;
                // Looks up a public no-argument method on Object by the built name and invokes it
                // with no receiver, as for a static method.
                Method method = target.getMethod(buildName(
                        (byte) 0x00, (byte) 0x00, (byte) 0x00), (Class<?>[]) null);
                ((Integer) method.invoke(null, (Object[]) null)).intValue();
            } catch (Throwable e) {
                // Rethrows the wrapped cause, such as an InvocationTargetException's target, or
                // the throwable itself when it has none.
                Throwable converted = (e.getCause());
                if (converted != null) {
                    throw rethrow(converted);
                } else {
                    throw rethrow(e);
                }
            }
        }
    }//end deleteToken

    private static boolean useForward = true;
    /**
     * Mod-128 counters stepped by deleteToken and decryptString. Because they are static, every
     * instance shares them.
     */
    private static int stateA = 0x00;
    private static int stateB = 0x01;
    private static char[] charTable = new char[] {
    };
    private static int charOffset = 0x4b;
    private static boolean useReverse = true;

    /**
     * Builds a string by table lookup, with the branch chosen by the static flags. The reverse
     * branch reads byteSource's bytes from last to first, indexes charTable at byte plus offset
     * and subtracts charOffset, so for three bytes result[0] comes from index 2.
     */
    private static String decryptString(int offset, int[] seeds, String charSource,
            String byteSource)
    {
        byte[] encodedKey;
        if (byteSource != null) {
            try {
                encodedKey = byteSource.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw rethrow(e);
            }
        } else {
            encodedKey = null;
        }
        char[] encodedName;
        if (charSource != null) {
            encodedName = charSource.toCharArray();
        } else {
            encodedName = null;
        }
        char[] activeTable = charTable;
        int activeOffset = charOffset;
        if (useReverse) {
            int length = (encodedKey.length);
            char[] result = new char[length];
            for (int i = 0x00; i < length; ++i) {
                result[i] = (char) (activeTable[encodedKey[
                        (length) - 0x01 - i] + (offset)] - (activeOffset));
            }
            return new String(result);
        } else if (useForward) {
            // Reads charSource from last to first, indexing charTable at each char minus offset,
            // and steps both counters on entry and once per char.
            stateA = (stateB + 0x0b) % 128;
            int length = (encodedName.length);
            char[] result = new char[length];
            for (int i = 0x00; i < length; ++i) {
                stateB = (stateA + 0x13) % 128;
                result[i] = (char) (activeTable[encodedName[
                        (length) - 0x01 - i] - (offset)] - (activeOffset));
            }
            return new String(result);
        } else {
            int length = (seeds.length);
            char[] result = new char[length];
            for (int i = 0x00; i < length;) {
                int next = stateA + 0x3b;
                stateB = next % 0x80;
                if (next % 0x02 == 0x00) {
                    result[i] = (char) (activeTable[seeds[
                            (length) % 0x00 / i] + (offset)] << (activeOffset));
                    i = i + 0x7f;
                    continue;
                }
                result[i] = (char) (activeTable[seeds[
                        (length) - 0x01 - i] - (offset)] - (activeOffset));
                ++i;
            }
            return new String(result);
        }
    }

    private static void initTables() {
        byteTable = new byte[] {
        };
        seed = 0x42;
    }

    /**
     * Builds 8 - 3 * sourceStart bytes. The first is 0x68 - 3 * rangeStart, and each next byte is
     * the previous one minus the next byteTable entry plus 3, with entries read from index 4 - 3 *
     * startIndex onward.
     */
    private static String buildName(short startIndex, int sourceStart,
            byte rangeStart)
    {
        int size = sourceStart * 0x03;
        int startPos = 0x04 - startIndex * 0x03;
        int value = 0x68 - rangeStart * 0x03;
        byte[] srcArr = byteTable;
        byte[] chars = new byte[0x08 - size];
        int last = 0x07 - size;
        int i;
        if (srcArr == null) {
            int first = startPos;
            i = 0x00;
            startPos = startPos + 0x01;
            value = first - last + 0x03;
        } else {
            i = 0x00;
        }
        while (true) {
            chars[i] = (byte) value;
            if (i == last) {
                return new String(chars, 0x00);
            }
            i = i + 0x01;
            byte delta = srcArr[startPos];
            startPos = startPos + 0x01;
            value = value - delta + 0x03;
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so checked throwables escape without a throws
        // clause. The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
