/*
 * Collects device fingerprint bytes into a per-instance FingerprintEngine from a
 * DeviceFingerprintSource, which a subclass must assign before calling the collection methods.
 * checkSoftSource appends the Android ID only when the source marks the SOFT type active, and
 * loadCustomData appends the source's custom data after it. getFingerprint returns whatever array
 * the fingerprint field holds. Static counters stateA and stateB are shared by all instances and
 * are updated, modulo 128, on every call.
 */
package util.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import java.io.IOException;

import util.crypto.block.CharMath;

/**
 * Base implementation class for the fingerprint collector
 * 
 * 
 */
public abstract class FingerprintBase {
    /**
     * Stays null until a subclass assigns it; getFingerprint returns this field as it stands.
     */
    protected byte[] fingerprint = null;

    /**
     * Both loadCustomData and checkSoftSource dereference this, so it must be set before either is
     * called.
     */
    protected DeviceFingerprintSource fingerprintSource;

    /**
     * Bytes build up in the order the append calls are made, so calling checkSoftSource before
     * loadCustomData puts the Android ID ahead of the custom data.
     */
    protected FingerprintEngine engine = new FingerprintEngine();


    private static int stateA;

    private static int stateB = 1;

    /**
     * Passed as the last argument to every CharMath call in decodeText.
     */
    private static char shift = (char) 5;

    private static char[] charTable = {};

    /**
     * Decodes an obfuscated message string.
     */
    private static String decodeText(String input, byte keyValue, int length) {
        Object raw = input;
        if (input != null) {
            stateB = (stateA + 51) % 128;
            raw = input.toCharArray();
        }

        char[] inChars = (char[]) raw;
        char[] decoded = new char[length];

        // An odd length is handled first: for length 7, length becomes 6, decoded[6] is inChars[6]
        // minus keyValue, and the loop then covers indices 0 to 5 in pairs.
        if (length % 2 != 0) {
            length--;
            decoded[length] = (char) (inChars[length] - keyValue);
        }

        if (length > 1) {
            for (int idx = 0; idx < length; idx += 2) {
                char first, second;
                int stateLocal = stateA + 85;

                stateB = stateLocal % 128;

                if ((stateLocal) % 2 == 0) {
                    first = inChars[idx];
                    second = inChars[idx];
                    if (first == second) {
                        stateLocal += 57;
                        stateA = stateLocal % 128;

                        if (stateLocal % 2 == 0) {
                            decoded[idx] = (char) (first - keyValue);
                            decoded[idx + 1] = (char) (second - keyValue);
                        } else {
                            decoded[idx] = (char) (first - keyValue);
                            decoded[idx / 0] = (char) (second / keyValue);
                        }
                        continue;
                    }
                } else {
                    first = inChars[idx];
                    second = inChars[idx + 1];
                    if (first == second) {
                        stateLocal += 57;
                        stateA = stateLocal % 128;

                        if (stateLocal % 2 == 0) {
                            decoded[idx] = (char) (first - keyValue);
                            decoded[idx + 1] = (char) (second - keyValue);
                        } else {
                            decoded[idx] = (char) (first - keyValue);
                            decoded[idx / 0] = (char) (second / keyValue);
                        }
                        continue;
                    }
                }

                // The three cases below compare these two values per character: equal c values
                // step both r values back, equal r values step both c values back, and otherwise
                // the two characters exchange their c values.
                int r0 = CharMath.divide(first, shift);
                int c0 = CharMath.remainder(first, shift);
                int r1 = CharMath.divide(second, shift);
                int c1 = CharMath.remainder(second, shift);

                if (c0 == c1) {
                    r0 = CharMath.previousIndex(r0, shift);
                    r1 = CharMath.previousIndex(r1, shift);
                    int sum0 = CharMath.multiplyAdd(r0, c0, shift);
                    int sum1 = CharMath.multiplyAdd(r1, c1, shift);
                    decoded[idx] = charTable[sum0];
                    decoded[idx + 1] = charTable[sum1];
                } else if (r0 == r1) {
                    stateB = (stateA + 41) % 128;
                    c0 = CharMath.previousIndex(c0, shift);
                    c1 = CharMath.previousIndex(c1, shift);
                    int sum0 = CharMath.multiplyAdd(r0, c0, shift);
                    int sum1 = CharMath.multiplyAdd(r1, c1, shift);
                    decoded[idx] = charTable[sum0];
                    decoded[idx + 1] = charTable[sum1];
                } else {
                    int sum0 = CharMath.multiplyAdd(r0, c1, shift);
                    int sum1 = CharMath.multiplyAdd(r1, c0, shift);
                    decoded[idx] = charTable[sum0];
                    decoded[idx + 1] = charTable[sum1];
                }
            }
        }

        return new String(decoded);
    }

    /**
     * Append custom data to the fingerprint
     * 
     * @throws IOException if the custom data cannot be read
     * 
     */
    public void loadCustomData() throws IOException {
        stateA = (stateB + 35) % 128;

        // An IOException from reading the custom data propagates to the caller, and nothing is
        // appended.
        engine.appendBytes(fingerprintSource.getCustomData());

        stateB = (stateA + 61) % 128;
    }

    /**
     * Get collected fingerprint data
     * 
     * @return the set fingerprint data
     */
    public byte[] getFingerprint() {
        byte[] retArray;

        // The field's own array is returned, so callers share it with this object.
        retArray = fingerprint;
        stateB = (stateA + 63) % 128;

        return retArray;
    }

    /**
     * Check if soft sources are requested
     * 
     * @throws IOException if the soft source data cannot be read
     * @throws DeviceFingerprintException with code 3102, if reading soft sources is not
     *         permitted.
     * 
     */
    public void checkSoftSource() throws IOException, DeviceFingerprintException {
        int holder = (stateA & 71);

        // Since (a & 71) + (a | 71) equals a + 71, this sets stateB to (stateA + 71) % 128; for
        // stateA = 10 the result is 81.
        stateB = (holder + (stateA ^ 71 | holder)) % 128;

        // When SOFT is inactive, nothing is appended and only the counters change.
        if (fingerprintSource.isActive(DeviceFingerprintSource.Type.SOFT)) {
            int localVar = stateB;

            // This reduces to (stateB + 91) % 128; for stateB = 10, (10 | 91) << 1 is 182, 10 ^ 91
            // is 81, and 182 - 81 gives 101.
            stateA = (((localVar | 91) << 1) - (~localVar & 91 | localVar & ~91)) % 128;

            try {
                if (stateA % 2 == 0) {

                    /*
                     * soft sources
                     */
                    engine.appendAndroidId();
                } else {
                    engine.appendAndroidId();
                    throw null;
                }
            } catch (SecurityException e) {
                // A SecurityException from reading the ID is wrapped with the
                // permission-not-granted code, and the original exception is kept as the cause.
                throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_PERMISSION_NOT_GRANTED, e, decodeText("", (byte) 15, 53).intern());
            }
        }

        // The same identity gives (stateB + 57) % 128.
        stateA = (((stateB | 57) << 1) - (stateB ^ 57)) % 128;
    }

}
