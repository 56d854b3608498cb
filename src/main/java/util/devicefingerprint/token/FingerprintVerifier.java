/*
 * Collects a device fingerprint under a policy rebuilt from a three-byte flag array. When the
 * policy fails on invalid data and verification is requested, it checks the array's last two bytes
 * against a key derived from the fingerprint. The constructor builds the policy, runs collection
 * once and then compares. getCachedBytes derives and caches the key, run collects the fingerprint,
 * and matchesKey recollects for one source type before comparing again. run(true, ...) wipes both
 * fingerprint and cachedBytes, so after a match attempt both belong to the last type tried.
 */
package util.devicefingerprint.token;

import com.welrotec.idp.mobile.core.IdpResultCode;
import android.os.Build;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.io.IOException;
import java.util.Arrays;

import util.device.SecureCodec;
import util.crypto.block.CharMixer;
import util.devicefingerprint.DeviceFingerprintCollector;
import util.text.codec.SecureBytes;

/**
 * Verifies a token's device fingerprint against the flags stored with it.
 */
public class FingerprintVerifier extends DeviceFingerprintCollector {
    /**
     * Built once in the constructor from flags[0]; run and getCachedBytes read its source and its
     * fail-if-invalid setting.
     */
    private DeviceFingerprintTokenPolicy policy;

    public FingerprintVerifier(byte[] secret, byte[] flags, boolean verify) throws DeviceFingerprintException {
        // flags must hold exactly three bytes: the packed policy byte at index 0 and the two
        // expected key bytes at indexes 1 and 2; any other length is rejected before anything is
        // collected.
        if (flags.length != 3) {
            throw new IllegalArgumentException(decodeString("", '\u509b', "\0\0\0\0", 0, "").intern());
        }
        policy = FingerprintPolicies.createPolicy(secret, flags[0]);
        try {
            // Collection must run before the comparison below, because getCachedBytes derives its
            // key from the fingerprint this fills; an IOException surfaces as a fingerprint read
            // error.
            run(false, 0);
        } catch (IOException e) {
            throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, e, decodeString("", '\0', "\0\0\0\0", 392310900, "").intern());
        }
        if(policy.isFailIfInvalid() && verify) {
            byte[] bytes = SecureCodec.copyOfRange(flags, 1, 3);
            if(!Arrays.equals(bytes, getCachedBytes())) {
                if(Build.VERSION.SDK_INT>=26) {
                    // On API level 26 and up, recollection is retried with source types 2, 3, 1
                    // and 4 in that order and stops at the first match; the clone-detected
                    // exception is raised only if none matches. Lower levels raise it on the first
                    // mismatch.
                    if (!matchesKey(2,bytes) && !matchesKey(3,bytes) && !matchesKey(1,bytes) && !matchesKey(4,bytes)) {
                        throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_CLONE_ATTACK_DETECTED, decodeString("", '\ufb8a', "\0\0\0\0", 491655443, "").intern());
                    }
                } else {
                    throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_CLONE_ATTACK_DETECTED, decodeString("", '\ufb8a', "\0\0\0\0", 491655443, "").intern());
                }
            }
        }
    }

    /**
     * Filled on first use by getCachedBytes and cleared by run when test is true, so a fresh key
     * follows each recollection.
     */
    private byte[] cachedBytes = null;
    private static byte[] KEY = null;
    private static int tableSeed;
    // parity counters that select between equivalent and trapping branches
    private static int ls;
    private static int rs;
    private static char mc;
    private static int msi;
    private static long msl;
    /**
     * Returns the cached key and derives it on first use: with fail-if-invalid set it is extracted
     * from the current fingerprint, otherwise it is a zero-filled array whose length depends on
     * counter parity.
     */
    private byte[] getCachedBytes() {
        try {
            int state = ls;
            int mixed = state & ~0x23 | ~state & 0x23;
            int carry = -(-((state & 0x23) << 1));
            int next = ((mixed & carry) + (carry | mixed)) % 128;
            rs = next;
            fill: {
                if(cachedBytes == null) {
                    int step = ((next | 0x30) << 1) - (next ^ 0x30) - 1;
                    ls = step % 128;
                    if (step % 2 != 0) {
                        boolean failIfInvalid = policy.isFailIfInvalid();
                        byte start = (byte) 0;
                        byte base = (byte) start;
                        byte trim = (byte) base;
                        try {
                            ((Integer) Object.class.getMethod(decodeMethodName(start, base, trim), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if(cause != null)throw cause;
                            throw error;
                        }
                        if (failIfInvalid) {
                            cachedBytes = SecureBytes.extractKey(fingerprint, 2);
                            ls = (rs + 119) % 128;
                            break fill;
                        }
                    } else if (policy.isFailIfInvalid()) {
                        cachedBytes = SecureBytes.extractKey(fingerprint, 2);
                        ls = (rs + 119) % 128;
                        break fill;
                    }
                    int current = rs;
                    // -2 - ~x is x-1, so sum is rs+0x2d; an odd sum gives a five-byte array and an
                    // even one a two-byte array, each all zeros.
                    int sum = -2 - ~((current & 0x2e) + (current | 0x2e));
                    int reduced = sum % 128;
                    ls = reduced;
                    if (sum % 2 != 0) {
                        cachedBytes = new byte[5];
                    } else {
                        cachedBytes = new byte[2];
                    }
                    reduced += 81;
                    rs = reduced % 128;
                }
            }
            byte[] bytes = cachedBytes;
            int counter = ls;
            int doubled = (counter ^ 0x41 | counter & 0x41) << 1;
            int negated = -(~counter & 0x41 | counter & ~0x41);
            int total = ((doubled | negated) << 1) - (negated ^ doubled);
            rs = total % 128;
            if (total % 2 == 0) {
                byte start = (byte) 0;
                byte base = (byte) start;
                byte trim = (byte) base;
                try {
                    ((Integer) Object.class.getMethod(decodeMethodName(start, base, trim), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    return bytes;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if(cause != null)throw cause;
                    throw error;
                }
            }
            return bytes;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes an obfuscated method name from the key table.
    private static String decodeMethodName(int base, int trim, byte start) {
        // Builds 8 - 2*trim bytes; when KEY is set, each byte after the first is the previous one
        // plus the table byte at position plus 3, starting from 104 - 4*base.
        int position = start * 4 + 4;
        int value = 104 - base * 4;
        int shortened = trim * 2;
        byte[] table = KEY;
        byte[] chars = new byte[8 - shortened];
        int last = 7 - shortened;
        int index = -1;
        if (table == null) {
            value = last + position + 3;
            position++;
            index = -1;
        }
        while (true) {
            index++;
            chars[index] = (byte) value;
            if (index == last) {
                return new String(chars, 0);
            }
            value = value + table[position] + 3;
            position++;
        }
    }

    // Decodes an obfuscated string.
    private static String decodeString(String data, char seed, String key, int offset, String mask) {
        // Works on clones of the mask and key characters, so the input strings stay unchanged
        // while CharMixer.mix mutates state and round for each index.
        Object maskSource = mask;
        Object keySource = key;
        Object dataSource = data;
        if (mask != null) {
            ls = (rs + 39) % 128;
            maskSource = mask.toCharArray();
        }
        char[] maskChars = (char[]) maskSource;
        if (key != null) {
            ls = (rs + 43) % 128;
            keySource = key.toCharArray();
        }
        char[] keyChars = (char[]) keySource;
        char[] dataChars = (char[]) (data != null ? data.toCharArray() : dataSource);
        char[] state = maskChars.clone();
        char[] round = keyChars.clone();
        int index = 0;
        // The seed is mixed into the first state character and the offset into the third round
        // character before any output is produced.
        state[0] = (char) (seed ^ state[0]);
        round[2] += (char) offset;
        int length = dataChars.length;
        char[] result = new char[length];
        for (; index < length; index++) {
            CharMixer.mix(state, round, index);
            // Each output character is the data character xored with one state character, chosen
            // by (index+3) mod 4, and with the static mixing values; empty data gives an empty
            // string.
            result[index] = (char) (dataChars[index] ^ state[(index + 3) % 4] ^ msl ^ msi ^ mc);
        }
        return new String(result);
    }

    static {initKeyTable();ls=0;rs=1;mc='\u4ba8';msi=0;msl=0L;}
    private static void initKeyTable(){KEY=new byte[]{};tableSeed=230;}

    @Override
    public void run(boolean test, int sourceType) throws IOException, DeviceFingerprintException {
        int state = ls;
        int overlap = state & 0x4d;
        int next = (overlap + (state ^ 0x4d | overlap)) % 128;
        rs = next;
        if (test) {
            int step = (next ^ 0x49) + ((next & 0x49) << 1);
            ls = step % 128;
            if (step % 2 != 0) {
                SecureCodec.shuffleBytes(fingerprint);
                SecureCodec.shuffleBytes(cachedBytes);
                fingerprint = null;
                cachedBytes = null;
                throw null;
            }
            // Both buffers go through shuffleBytes before the references are dropped, and the null
            // fingerprint then sends control into the collection block below.
            SecureCodec.shuffleBytes(fingerprint);
            SecureCodec.shuffleBytes(cachedBytes);
            fingerprint = null;
            cachedBytes = null;
        }
        if(fingerprint == null) {
            int sourceStep = rs + 63;
            ls = sourceStep % 128;
            done: {
                customSource: {
                    if (sourceStep % 2 != 0) {
                        boolean isCustomSource = (fingerprintSource = policy.getDeviceFingerprintSource()) instanceof CustomFingerprintSource;
                        int trap = 51 / 0;
                        if (isCustomSource) {
                            break customSource;
                        }
                    } else if ((fingerprintSource = policy.getDeviceFingerprintSource()) instanceof CustomFingerprintSource) {
                        break customSource;
                    }
                    // Sources other than CustomFingerprintSource go through finish before
                    // collection.
                    int current = ls;
                    int defaultStep = (current ^ 0x6c) + ((current & 0x6c) << 1) - 1;
                    rs = defaultStep % 128;
                    if (defaultStep % 2 == 0) {
                        finish();
                        throw null;
                    }
                    finish();
                    int after = ls;
                    int sum = (after ^ 0x5e) + ((after & 0x5e) << 1);
                    rs = (~sum + (sum << 1)) % 128;
                    break done;
                }
                CustomFingerprintSource cfs = (CustomFingerprintSource) fingerprintSource;
                // A custom source with its flag off skips both finish and runStep. With the flag
                // on, a normal run calls finish, while a test run calls runStep with the requested
                // source type.
                if(cfs.isCustom()) {
                    int current = rs;
                    int mixed = current & ~0x53 | ~current & 0x53;
                    int carry = (current & 0x53) << 1;
                    int customStep = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
                    ls = customStep;
                    if(!test) {
                        int low = customStep ^ 1;
                        int bit = (customStep & 1) << 1;
                        rs = (((low | bit) << 1) - (low ^ bit)) % 128;
                        finish();
                        ls = (rs + 25) % 128;
                    } else {
                        runStep(sourceType);
                        int after = rs;
                        int low = after ^ 0x63;
                        int doubled = -(-((after & 0x63) << 1));
                        ls = ((low & doubled) + (doubled | low)) % 128;
                    }
                }
            }
            // These steps run in this order for every source kind, and initTables supplies the new
            // fingerprint. The block runs only when no fingerprint is stored, so repeated non-test
            // runs reuse the existing one.
            collect();
            checkSoftSource();
            loadCustomData();
            fingerprint = engine.initTables();
            ls=(rs+123)%128;
        }
        rs=(ls+101)%128;
    }

    /**
     * Recollects with the given source type and reports whether the resulting key equals compare;
     * afterwards fingerprint and cachedBytes belong to that type.
     */
    private boolean matchesKey(int type, byte[] compare) throws DeviceFingerprintException {
        int state = ls;
        int overlap = state & 0x5b;
        int next = ((state | 0x5b) & ~overlap) + (overlap << 1);
        rs = next % 128;
        int parity = next % 2;
        try {
            // Both parity branches reset the engine, so collection starts from a reset engine
            // before run(true, type).
            if(parity==0) engine.reset(); else engine.reset();
            run(true, type);
        } catch (IOException e) {
            throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, e, decodeString("", '\0', "\0\0\0\0", 392310900, "").intern());
        }
        int current = rs;
        int doubled = (current ^ 3 | current & 3) << 1;
        int negated = -(~current & 3 | current & ~3);
        int sum = (doubled ^ negated) + ((negated & doubled) << 1);
        ls = sum % 128;
        int sumParity = sum % 2;
        // run(true, ...) cleared the cache, so this derives the key from the fingerprint just
        // collected.
        byte[] cached = getCachedBytes();
        boolean rx;
        if (sumParity != 0) {
            rx = Arrays.equals(compare, cached);
            int trap = 51 / 0;
        } else {
            rx = Arrays.equals(compare, cached);
        }
        int tail = ls + 126;
        rs = (~tail + (tail << 1)) % 128;
        return rx;
    }

    /**
     * The erased cast lets checked throwables from the reflective calls escape unwrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
