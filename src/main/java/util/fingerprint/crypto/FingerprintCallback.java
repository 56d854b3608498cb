/*
 * Serves a native callback that derives a fingerprint from a source buffer and an optional secret
 * and copies it into memory the caller supplies. The callback reads both buffers through JNA,
 * chooses a verifier or a token by kind and the verify flag by mode, and asks the chosen
 * FingerprintBase for the bytes. Once the fingerprint exists, its length is written back through
 * outputLength, and the bytes themselves are copied only when the caller's stated capacity is
 * large enough, in which case 0 is returned. Checked exceptions from reflection are unwrapped and
 * rethrown unchecked through rethrow.
 */
package util.fingerprint.crypto;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.sun.jna.Pointer;

import util.devicefingerprint.FingerprintBase;
import util.devicefingerprint.token.DeviceFingerprintToken;
import util.devicefingerprint.token.FingerprintVerifier;
import util.device.SecureCodec;
import util.memory.CallbackHolder.NativeLibrary.NativeCallback;

public class FingerprintCallback implements NativeCallback {
    private static int input = 1;
    private static int marker;

    @Override // util.memory.CallbackHolder.NativeLibrary.NativeCallback
    public int callback(Pointer sourcePointer, int sourceLength, Pointer secretPointer, int secretLength, Pointer output, Pointer outputLength, int kind, int mode) {
        try {
            int KEY = ((input | 72) << 1) - (input ^ 72) - 1;
            marker = KEY % 128;
            byte[] source;
            try {
                // Reflection wraps errors from getByteArray in an InvocationTargetException, so
                // the handler throws its cause to surface the original error.
                source = (byte[]) Class.forName("com.sun.jna.Pointer").getMethod("getByteArray", Long.TYPE, Integer.TYPE).invoke(sourcePointer, 0L, sourceLength);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            byte[] secret;
            // A null pointer or a non-positive length both leave the secret null, and it is passed
            // to the fingerprint constructors as such.
            if (secretPointer == null) {
                secret = null;
            } else {
                int current = marker;
                int step = ((current | 59) << 1) - (59 & ~current | current & ~59);
                input = step % 128;
                if (step % 2 == 0) {
                    throw null;
                }
                if (secretLength > 0) {
                    try {
                        secret = (byte[]) Class.forName("com.sun.jna.Pointer").getMethod("getByteArray", Long.TYPE, Integer.TYPE).invoke(secretPointer, 0L, secretLength);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    int counter = input;
                    marker = (((counter ^ 39 | counter & 39) << 1) - ~-(~counter & 39 | counter & ~39) - 1) % 128;
                } else {
                    secret = null;
                }
            }
            boolean verify;
            // Only mode 1 turns verification off; every other mode, including 0 and negative
            // values, sets verify to true.
            if (mode != 1) {
                int current = marker;
                int common = current & 95;
                int mixed = -(-(current ^ 95 | common));
                input = (((common | mixed) << 1) - (mixed ^ common)) % 128;
                verify = true;
            } else {
                int counter = input;
                marker = ((counter & 22) + (counter | 22) - 1) % 128;
                verify = false;
            }
            byte[] fingerprint = null;
            int capacity;
            try {
                FingerprintBase fingerprintBase;
                // Kind 1 selects FingerprintVerifier; any other kind falls through to
                // DeviceFingerprintToken.
                if (kind == 1) {
                    fingerprintBase = new FingerprintVerifier(secret, source, verify);
                    int current = marker;
                    int common = current & 103;
                    int mixed = -(-(current ^ 103 | common));
                    input = ((common & mixed) + (mixed | common)) % 128;
                } else {
                    fingerprintBase = new DeviceFingerprintToken(secret, source, verify);
                    int counter = input;
                    int common = counter & 113;
                    int mixed = -(-(counter ^ 113 | common));
                    marker = ((common & mixed) + (mixed | common)) % 128;
                }
                fingerprint = fingerprintBase.getFingerprint();
                try {
                    // outputLength is an in/out int: on entry it holds the capacity of output in
                    // bytes.
                    capacity = ((Integer) Class.forName("com.sun.jna.Pointer").getMethod("getInt", Long.TYPE).invoke(outputLength, 0L)).intValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                try {
                    // The real length is stored before the capacity check, so a caller whose
                    // buffer is too small still learns how many bytes to allocate.
                    Class.forName("com.sun.jna.Pointer").getMethod("setInt", Long.TYPE, Integer.TYPE).invoke(outputLength, 0L, Integer.valueOf(fingerprint.length));
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                // A capacity that is nonzero but too small is treated as zero, so nothing is
                // written past the buffer; for example, capacity 16 with a 32-byte fingerprint
                // gives capacity 0, outputLength 32 and no copy.
                if (capacity != 0 && capacity < fingerprint.length) {
                    capacity = 0;
                }
                // the fingerprint itself is only written when the caller provided room for it
                if (capacity != 0) {
                    try {
                        Class.forName("com.sun.jna.Pointer").getMethod("write", Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE).invoke(output, 0L, fingerprint, 0, Integer.valueOf(fingerprint.length));
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                }
            } catch (DeviceFingerprintException e) {
                // fingerprint is still null when the constructor or getFingerprint itself threw,
                // so shuffleBytes is only applied to bytes that were produced.
                if (fingerprint != null) {
                    SecureCodec.shuffleBytes(fingerprint);
                    int counter = input;
                    int common = counter & 15;
                    marker = (common + (counter ^ 15 | common)) % 128;
                }
                int counter = input;
                int mixed = counter ^ 93;
                int doubled = (counter & 93) << 1;
                int step = ((mixed | doubled) << 1) - (doubled ^ mixed);
                marker = step % 128;
                if (step % 2 != 0) {
                    throw null;
                }
                // This failure reaches native code as a return value rather than an exception.
                return -133;
            } catch (Throwable th) {
                if (fingerprint != null) {
                    SecureCodec.shuffleBytes(fingerprint);
                    marker = (input + 91) % 128;
                }
                // Any other failure, including errors from the pointer accesses, leaves the
                // callback as an exception after the same shuffleBytes step.
                throw th;
            }
            // Reached only when nothing failed; a nonzero capacity here means the bytes were
            // copied into output.
            if (capacity != 0) {
                int counter = input;
                int combined = counter | 113;
                int step = (combined << 1) - ~-(~(counter & 113) & combined) - 1;
                marker = step % 128;
                SecureCodec.shuffleBytes(fingerprint);
                if (step % 2 != 0) {
                    int unused = 61 / 0;
                }
                int counter2 = input;
                int combined2 = counter2 | 113;
                int doubled = combined2 << 1;
                int negated = -(~(counter2 & 113) & combined2);
                marker = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
                int counter3 = input;
                int common = counter3 & 83;
                int step2 = common + (counter3 ^ 83 | common);
                marker = step2 % 128;
                if (step2 % 2 != 0) {
                    throw null;
                }
                return 0;
            }
            int step = input + 3;
            marker = step % 128;
            int status = step % 2 != 0 ? 117 : -102;
            // With zero capacity nothing was copied, so the call only reports the length and
            // returns a nonzero status; the local bytes still go through shuffleBytes.
            SecureCodec.shuffleBytes(fingerprint);
            int current = marker;
            int common = current & 63;
            int rest = (current | 63) & ~common;
            int doubled = -(-(common << 1));
            input = ((rest ^ doubled) + ((rest & doubled) << 1)) % 128;
            int counter = input;
            int step2 = ((counter ^ 21 | counter & 21) << 1) - ~-(~counter & 21 | counter & ~21) - 1;
            marker = step2 % 128;
            if (step2 % 2 != 0) {
                int unused = 58 / 0;
            }
            return status;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The cast to the type parameter T is unchecked and erased, so any Throwable, checked or not,
     * escapes without being wrapped or declared; the RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
