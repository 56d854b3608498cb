/*
 * Serves as a native-facing callback: it reads an input buffer, hex-encodes it, unwraps a key
 * through BioFingerprintAuth, and writes the key's length and bytes back into caller-supplied
 * native memory. Errors become integer return codes: -101 for null or empty input, -100 for
 * IdpAuthException and -3000 for NativeCallException. A successful copy returns 0, and an output
 * slot that is too small returns 105 or -102, chosen by parity. The static counters step and
 * lastStep are shared by every call and advance modulo 128, and their parity picks branches. Once
 * the key exists, it is wiped before each return or rethrow.
 */
package util.auth.fingerprint;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.sun.jna.Pointer;
import util.errors2.NativeCallException;
import util.codec.HexCodec;
import util.nativeheap.ProcCallback;

public class DataCallback implements ProcCallback {
    /**
     * Rewritten on every call, and read back only at the success exit and the too-small exit,
     * where it feeds the next counter values and the choice between 105 and -102.
     */
    private static int lastStep;
    private static int step = 1;

    @Override
    public int callback(Pointer input, int inputLength, Pointer output, Pointer outputLength) {
        // With step at its initial 1, sum is 64, which is even, so processing continues and
        // lastStep becomes 64.
        int next = step;
        int sum = next + 63;
        int reduced = sum % 128;
        lastStep = reduced;
        if (sum % 2 != 0) {
            throw null;
        }
        if (input != null && inputLength > 0) {
            byte[] data;
            reduced += 45;
            // From 64 this makes reduced 109, so step becomes 109; both branches read the same
            // inputLength bytes from offset 0.
            step = reduced % 128;
            if (reduced % 2 == 0) {
                data = input.getByteArray(0L, inputLength);
            } else {
                data = input.getByteArray(0L, inputLength);
            }
            int stepNow = step;
            // (a & b) + (a | b) equals a + b, so this is (step + 115) % 128; from step 109 it
            // yields 96.
            lastStep = ((stepNow & 115) + (stepNow | 115)) % 128;
            String hex = HexCodec.toHex(data);
            SecureByteArray key = null;
            boolean enough;
            try {
                // The same hex string goes to both the constructor and unwrapKey.
                BioFingerprintAuth bfa = new BioFingerprintAuth(hex);
                key = bfa.unwrapKey(hex);
                // The key length is always reported; the key itself is copied only when the size slot was non-zero
                // and holds room for the whole key
                int capacity = outputLength.getInt(0L);
                enough = capacity != 0 && capacity >= key.length();
                outputLength.setInt(0L, key.length());
                if (enough) {
                    byte[] outData = key.toByteArray();
                    int outLen = key.length();
                    output.write(0L, outData, 0, outLen);
                }
            } catch (IdpAuthException e) {
                if (key != null) {
                    key.wipe();
                    int value = step;
                    int common = value & 0x37;
                    int either = value ^ 0x37 | common;
                    lastStep = ((common ^ either) + ((either & common) << 1)) % 128;
                }
                int value = step;
                // This reduces to step + 5; from step 109 the total is 114, which is even, so -100
                // is returned.
                int total = (value ^ 6) + ((value & 6) << 1) - 1;
                lastStep = total % 128;
                if (total % 2 != 0) {
                    throw null;
                }
                return -100;
            } catch (NativeCallException e2) {
                if (key != null) {
                    key.wipe();
                    int value = step;
                    int common = value & 0x49;
                    lastStep = (((value ^ 0x49 | common) << 1) - ((value | 0x49) & ~common)) % 128;
                }
                int value = lastStep;
                int common = value & 0x43;
                int only = (value | 0x43) & ~common;
                int carry = common << 1;
                // The terms sum to lastStep + 67, so step becomes (lastStep + 67) % 128.
                step = ((only & carry) + (only | carry)) % 128;
                return -3000;
            } catch (Throwable e3) {
                if (key != null) {
                    key.wipe();
                    int value = step;
                    lastStep = ((value ^ 0xf) - ~((value & 0xf) << 1) - 1) % 128;
                }
                // Other throwables propagate unchanged after the wipe, so callers see them instead
                // of a code.
                throw e3;
            }
            if (enough) {
                // From step 109 this is 116, which is even, so the key is wiped and the success
                // path continues.
                int wiped = step + 7;
                lastStep = wiped % 128;
                if (wiped % 2 != 0) {
                    key.wipe();
                    throw null;
                }
                key.wipe();
                int settled = lastStep;
                step = ((settled & 0x1f) + (settled | 0x1f)) % 128;
                int last = step;
                int doubled = (last | 0x45) << 1;
                int negated = -(~last & 0x45 | last & ~0x45);
                // Twice (last | 0x45) minus (last ^ 0x45) equals last + 69; step is 19 here (116 +
                // 31 modulo 128), so the total is 88, which is even, and 0 is returned.
                int total = ((doubled | negated) << 1) - (negated ^ doubled);
                lastStep = total % 128;
                if (total % 2 != 0) {
                    throw null;
                }
                return 0;
            }
            int value = lastStep;
            // Both halves reduce to lastStep + 123; from 96 this is 219, which is odd, so step
            // becomes 91 and -102 is returned.
            int total = ((value ^ 0x7b | value & 0x7b) << 1) - (~value & 0x7b | value & ~0x7b);
            step = total % 128;
            int ret = total % 2 == 0 ? 105 : -102;
            // The key is wiped here because this path skips the success block that otherwise wipes
            // it.
            key.wipe();
            int after = step;
            int common = after & 0x73;
            lastStep = (common - ~-(-(after ^ 0x73 | common)) - 1) % 128;
            int last = step;
            int shared = last & 0x57;
            int joined = -(-(last ^ 0x57 | shared));
            lastStep = ((shared & joined) + (joined | shared)) % 128;
            return ret;
        }
        // With step 1 this makes 74, which is even, so null or zero-length input returns -101
        // without touching the output pointers.
        next += 73;
        lastStep = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return -101;
    }
}
