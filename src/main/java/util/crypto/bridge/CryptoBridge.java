/*
 * Runs TokenCrypto's challenge or plain OTP generator with the native handles of the store, device
 * and auth input, writing into an 18-byte buffer. countMax passes that capacity in and the
 * produced count out. Once MessageTable.verify accepts the return code, the first countMax[0]
 * bytes are copied into a new array. The buffer then goes to SecureCodec.shuffleBytes in a finally
 * block. An IdpException is rethrown as IllegalStateException carrying its message, which
 * messageOf reads. The static opState and opCounter counters are shared by both entry points and
 * persist across calls.
 */
package util.crypto.bridge;

import com.welrotec.idp.mobile.core.IdpException;

import util.device.SecureCodec;
import util.device.MessageTable;
import util.fingerprint.crypto.DeviceHandle;
import util.device.token.crypto.BlobStorage;
import util.crypto.token.auth.AuthInputImpl;
import util.error.CodecException;
import util.oath.soft.TokenCrypto;

/**
 * Runs native token operations and returns copies of their output buffers.
 */
public final class CryptoBridge {
    private static int stringSeed;
    private static byte[] stringTable;

    /**
     * Produces 10 + 3*lb bytes. The first byte is 103 + 3*kb, and each later byte is the previous
     * one minus table[keycode] minus 7, with keycode starting at 2*idx + 4. For all-zero arguments
     * the result has 10 characters.
     */
    private static String decodeString(byte kb, byte lb, short idx) {
        int len = lb * 3 + 10;
        int keycode = idx * 2 + 4;
        int k = kb * 3 + 103;
        byte[] table = stringTable;
        byte[] out = new byte[len];
        if (table == null) {
            k = len + -k - 7;
            keycode++;
        }
        int dst = 0;
        while (true) {
            int next = dst + 1;
            out[dst] = (byte) k;
            if (next == len) {
                // Each byte becomes one char in 0..255 through the hibyte-0 constructor.
                return new String(out, 0);
            }
            k = k + -table[keycode] - 7;
            keycode++;
            dst = next;
        }
    }
    // State counters updated on every call; their parity steers the copy loops.
    private static int opCounter;
    private static int opState;
    private static void initStringTable() {
        stringTable = new byte[]{
                
        };
        stringSeed = 221;
    }

    static {
        // The table is assigned before the counters, so decodeString always sees the initialized
        // reference.
        initStringTable();
        opState = 0;
        opCounter = 1;
    }


    /** Runs the native operation with the given challenge and returns a copy of its output. */
    public static byte[] runWithInput(BlobStorage nativeStore,
                                          DeviceHandle deviceHandle,
                                          AuthInputImpl authInput,
                                          int val,
                                          int index,
                                          byte[] challenge)
            throws CodecException, IdpException {
        opCounter = (opState + 59) % 128;

        // Fixed 18-byte capacity; the native call may report fewer bytes through countMax but is
        // handed no more room than this.
        byte[] buffer = new byte[18];
        byte[] otp;
        try {
            int[] countMax = {
                    buffer.length
            };
            // challenge must be non-null, because its length is read to build the argument list.
            int ret1 = TokenCrypto.INSTANCE.generateChallengeOtp(
                    nativeStore.getNativeHandle(),
                    deviceHandle.getHandle(),
                    authInput.getHandle(),
                    val,
                    index,
                    challenge,
                    challenge.length,
                    buffer,
                    countMax);
            MessageTable.verify(ret1);

            // The copy holds exactly the reported count, so unused buffer bytes are never
            // returned.
            otp = new byte[countMax[0]];
            opCounter = (opState + 1) % 128;
            // The counter updates here do not touch i, so every reported byte is copied.
            for (int i = 0; i < otp.length; i++) {
                opState = (opCounter + 25) % 128;
                otp[i] = buffer[i];
                opCounter = (opState + 7) % 128;
            }
        }
        catch (IdpException x) {
            throw new IllegalStateException(messageOf(x));
        }
        finally {
            // Scrubs the shared buffer on success and on failure, after otp has its own copy.
            SecureCodec.shuffleBytes(buffer);
        }

        int next = opCounter + 27;
        opState = next % 128;
        if (next % 2 != 0) {
            int trap = 26 / 0;
        }
        return otp;
    }

    /** Runs the native operation without a challenge and returns a copy of its output. */
    public static byte[] runWithoutInput(BlobStorage nativeStore,
                                             DeviceHandle deviceHandle,
                                             AuthInputImpl authInput,
                                             int val,
                                             int index)
            throws CodecException, IdpException {
        opCounter = (opState + 43) % 128;

        // Same capacity and countMax handshake as runWithInput, without challenge arguments.
        byte[] buffer = new byte[18];
        byte[] otp;
        try {
            int[] countMax = {
                    buffer.length
            };
            int ret1 = TokenCrypto.INSTANCE.generateOtp(
                    nativeStore.getNativeHandle(),
                    deviceHandle.getHandle(),
                    authInput.getHandle(),
                    val,
                    index,
                    buffer,
                    countMax);
            MessageTable.verify(ret1);

            // The counters opState and opCounter are updated here, but opState is not, so step
            // keeps one value for the whole loop.
            otp = new byte[countMax[0]];
            opCounter = (opState + 87) % 128;
            int i = 0;
            while (i < otp.length) {
                int step = opState + 51;
                opCounter = step % 128;
                otp[i] = buffer[i];
                // an even step jumps ahead instead of moving to the next byte
                if (step % 2 == 0) {
                    i += 75;
                } else {
                    i++;
                }
            }
        }
        catch (IdpException x) {
            throw new IllegalStateException(messageOf(x));
        }
        finally {
            SecureCodec.shuffleBytes(buffer);
        }

        opCounter = (opState + 9) % 128;
        return otp;
    }

    // Reads the exception's message through a method looked up by its encoded name.
    private static String messageOf(IdpException x) {
        try {
            // Same reflective message lookup as in BytesCipher, with this class's decoder and
            // all-zero arguments.
            return (String) IdpException.class.getMethod(decodeString((byte) 0, (byte) 0, (short) 0)).invoke(x);
        } catch (Throwable reflectionError) {
            Throwable cause = reflectionError.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(reflectionError);
        }
    }

    /**
     * Lets messageOf rethrow a checked cause without wrapping it or declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
