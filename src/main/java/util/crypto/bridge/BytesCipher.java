/*
 * Packs salts, an optional variant, a challenge and flag bytes into byte arrays with explicit
 * lengths, passes them with three native handles to TokenCrypto's dual-seed OTP call, and returns
 * a copy of the bytes it produced. The working buffer holds digits bytes; countMax carries that
 * capacity in and the produced count back out, and MessageTable.verify checks the return code
 * before anything is copied. The working buffer goes to SecureCodec.shuffleBytes in a finally
 * block on every path. The static counters lastState and nextState persist across calls, and
 * several branches follow their parity, so earlier calls shape later results.
 */
package util.crypto.bridge;

import com.welrotec.idp.mobile.core.IdpException;

import java.io.UnsupportedEncodingException;

import util.device.SecureCodec;
import util.device.MessageTable;
import util.fingerprint.crypto.DeviceHandle;
import util.device.token.crypto.BlobStorage;
import util.crypto.token.auth.AuthInputImpl;
import util.error.CodecException;
import util.oath.soft.TokenCrypto;

public final class BytesCipher {
    private static int stringSeed;
    /**
     * Byte table read by decodeString; it is assigned in the static initializer before any method
     * can run.
     */
    private static byte[] stringTable;
    // State counters updated on every call; their parity steers branches and copy loops.
    private static int lastState;
    private static int nextState;
    /**
     * Added or subtracted per character by scrambleString; fixed at 37 by the static initializer.
     */
    private static int offset;

    static {
        initStringTable();
        lastState = 0;
        nextState = 1;
        offset = 37;
    }

    /**
     * Builds len characters from src, then rotates the result left by cycle, then reverses it when
     * flip is set. Each character is either keyBase shifted right by the source char plus offset,
     * or the source char plus keyBase minus offset.
     */
    private static String scrambleString(int len, int cycle, int keyBase, boolean flip, String src) {
        char[] data = src == null ? null : src.toCharArray();
        char[] out = new char[len];

        int i = 0;
        while (i < len) {
            int bisk = lastState + 25;
            nextState = bisk % 128;
            // lastState does not change inside this loop, so every character in one call takes the
            // same branch. With lastState 0, bisk is 25 (odd), so each char becomes data[i] +
            // keyBase - 37.
            if (bisk % 2 == 0) {
                out[i] = (char) (keyBase >> data[i]);
                out[i] = (char) (out[i] + offset);
                i += 61;
                continue;
            }
            out[i] = (char) (data[i] + keyBase);
            out[i] = (char) (out[i] - offset);
            i++;
        }
        // Left rotation by cycle: for len 5 and cycle 2, out becomes buf[2], buf[3], buf[4],
        // buf[0], buf[1].
        if (cycle > 0) {
            nextState = (lastState + 13) % 128;
            char[] buf = new char[len];
            System.arraycopy(out, 0, buf, 0, len);
            System.arraycopy(buf, 0, out, len - cycle, cycle);
            System.arraycopy(buf, cycle, out, 0, len - cycle);
            lastState = (nextState + 1) % 128;
        }
        if (flip) {
            nextState = (lastState + 15) % 128; // 改变状态
            char[] swapped = new char[len];
            for (int j = 0; j < len; j++) {
                nextState = (lastState + 91) % 128;
                swapped[j] = out[len - j - 1];
            }
            out = swapped;
        }

        return new String(out);
    }
    private static void initStringTable() {
        stringTable = new byte[]{
                
        };
        stringSeed = 28;
    }

    /**
     * Produces 10 - 3*lb bytes. The first byte is 103 - 2*kb, and each later byte is the previous
     * one minus table[keycode] minus 7, with keycode starting at idx + 5. For lb 0 the result has
     * 10 characters.
     */
    private static String decodeString(int lb, int idx, short kb) {
        byte[] table = stringTable;
        int k = 103 - kb * 2;
        int width = lb * 3;
        int keycode = idx + 4;
        byte[] out = new byte[10 - width];
        int last = 9 - width;
        int dst = 0;
        if (table == null) {
            k = k + -keycode - 7;
        }
        while (true) {
            keycode++;
            out[dst] = (byte) k;
            if (dst == last) {
                // The hibyte constructor with 0 maps each byte to a char in 0..255.
                return new String(out, 0);
            }
            dst++;
            k = k + -table[keycode] - 7;
        }
    }

    public static byte[] computeBytes(BlobStorage nativeStore,
                                          DeviceHandle deviceHandle,
                                          AuthInputImpl authInput,
                                          int targetLen,
                                          int digits,
                                          boolean hasAlternate,
                                          String primarySalt,
                                          int primaryCount,
                                          String secondarySalt,
                                          int iterations,
                                          byte[] challenge,
                                          int counter,
                                          String variant,
                                          byte[] flagBitmap,
                                          int totalMinutes,
                                          int divisor)
            throws CodecException, IdpException {
        // Keeps the caller's flag array so it can be passed on unchanged as extraBytes.
        byte[] altOut = flagBitmap;
        lastState = (nextState + 17) % 128;

        byte[] buffer = new byte[digits];
        int mode;
        // With an alternate, mode is 0 when lastState + 83 is even and 1 when it is odd; without
        // one, mode is always 0.
        if (hasAlternate) {
            int modeState = lastState + 83;
            nextState = modeState % 128;
            mode = modeState % 2 == 0 ? 0 : 1;
            lastState = (nextState + 99) % 128;
        } else {
            nextState = (lastState + 57) % 128;
            mode = 0;
        }

        byte[] out;
        try {
            // Single-element array used as an in/out value: it holds the buffer capacity going in
            // and the count the native call wrote coming out.
            int[] countMax = {
                    digits
            };
            byte[] saltBytes = primarySalt.getBytes(scrambleString(5, 2, 105, false, "").intern());
            byte[] secBytes;
            int arg5Len;
            // A null secondary salt becomes an empty array with length 0, so the native side never
            // gets a null here.
            if (secondarySalt != null) {
                secBytes = secondarySalt.getBytes(scrambleString(5, 2, 105, false, "").intern());
                arg5Len = secBytes.length;
                nextState = (lastState + 1) % 128;
            } else {
                secBytes = new byte[0];
                nextState = (lastState + 109) % 128;
                arg5Len = 0;
            }

            byte[] variantBytes;
            int variantLen;
            // With no variant, the call gets either one zero byte or an empty array, depending on
            // whether nextState + 51 is odd.
            if (variant == null) {
                int variantState = nextState + 51;
                lastState = variantState % 128;
                if (variantState % 2 != 0) {
                    variantBytes = new byte[1];
                    variantLen = 1;
                } else {
                    variantBytes = new byte[0];
                    variantLen = 0;
                }
                nextState = (lastState + 3) % 128;
            } else {
                variantBytes = variant.getBytes(scrambleString(5, 2, 105, false, "").intern());
                variantLen = variantBytes.length;
                lastState = (nextState + 87) % 128;
            }

            int arg7Len;
            // A null challenge is passed as null; only its length, 0 or 1, comes from the parity
            // of nextState + 121.
            if (challenge == null) {
                int inf = nextState + 121;
                lastState = inf % 128;
                arg7Len = inf % 2 != 0 ? 1 : 0;
            } else {
                arg7Len = challenge.length;
                lastState = (nextState + 13) % 128;
            }

            byte[] extraBytes;
            int arg10Len;
            // A null bitmap becomes an empty array of length 0.
            if (flagBitmap == null) {
                nextState = (lastState + 53) % 128;
                extraBytes = new byte[0];
                lastState = (nextState + 91) % 128;
                arg10Len = 0;
            } else {
                arg10Len = flagBitmap.length;
                lastState = (nextState + 15) % 128;
                extraBytes = altOut;
            }

            int ret1 = TokenCrypto.INSTANCE.generateDualSeedOtp(
                    nativeStore.getNativeHandle(),
                    deviceHandle.getHandle(),
                    authInput.getHandle(),
                    targetLen,
                    digits,
                    mode,
                    saltBytes,
                    saltBytes.length,
                    secBytes,
                    arg5Len,
                    primaryCount,
                    iterations,
                    challenge,
                    arg7Len,
                    counter,
                    variantBytes,
                    variantLen,
                    extraBytes,
                    arg10Len,
                    totalMinutes,
                    divisor,
                    buffer,
                    countMax);
            MessageTable.verify(ret1);

            // The result is sized by the count the native call reported, not by digits.
            out = new byte[countMax[0]];
            nextState = (lastState + 115) % 128;
            int i = 0;
            while (i < out.length) {
                int step = lastState + 21;
                nextState = step % 128;
                out[i] = buffer[i];
                // an even step jumps ahead instead of moving to the next byte
                if (step % 2 == 0) {
                    i += 126;
                } else {
                    i++;
                }
            }
        }
        catch (UnsupportedEncodingException x) {
            String str = scrambleString(27, 26, 138, true, "").intern();
            throw new IllegalArgumentException(str, x);
        }
        catch (IdpException x) {
            // The IdpException is reduced to its message and rethrown as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(messageOf(x));
        }
        finally {
            // Runs after out already holds its copy, and also when the call or the verify step
            // throws.
            SecureCodec.shuffleBytes(buffer);
        }

        int bis = lastState + 111;
        nextState = bis % 128;
        if (bis % 2 == 0) {
            throw null;
        }
        return out;
    }

    // Reads the exception's message through a method looked up by its encoded name.
    private static String messageOf(IdpException x) {
        try {
            // Looks up a no-argument public method by its decoded name and invokes it on x.
            return (String) IdpException.class.getMethod(decodeString(0, -1, (short) 0)).invoke(x);
        } catch (Throwable reflectionError) {
            // invoke wraps an exception thrown by the target in InvocationTargetException, so its
            // cause is rethrown; lookup errors have no cause and are rethrown as they are.
            Throwable cause = reflectionError.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(reflectionError);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
