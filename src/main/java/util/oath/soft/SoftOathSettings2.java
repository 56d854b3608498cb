/*
 * Holds the OTP length and the maximum challenge-question length, both starting at 8, and the
 * setters accept only values found in two sorted static tables. Each setter and getter also moves
 * two shared static counters, branchState and branchIndex, by fixed offsets modulo 128, and the
 * parity of some of these results picks the path taken. A rejected value raises
 * IllegalArgumentException with message text built by decodeString. decodeString needs cipherKey,
 * which the static initializer sets before anything else runs.
 */
package util.oath.soft;

import com.welrotec.idp.mobile.otp.oath.soft.SoftWelrotecOathSettings;

import java.util.Arrays;

import util.oath.soft.cipher.CharCipher;

public class SoftOathSettings2 implements SoftWelrotecOathSettings {
    private static int branchState;
    protected int otpLength;
    /**
     * Must stay sorted in ascending order, because setOtpLength tests membership with
     * Arrays.binarySearch; it holds 6 and 8.
     */
    private static final int[] SUPPORTED_OTP_LENGTHS;
    private static long cipherKey;
    private static final int[] SUPPORTED_CHALLENGE_LENGTHS;
    private static int branchIndex;
    protected int maximumChallengeQuestionLength;

    public SoftOathSettings2() {
        this.otpLength = 8;
        this.maximumChallengeQuestionLength = 8;
    }

    /**
     * @see com.welrotec.idp.mobile.otp.oath.soft.SoftWelrotecOathSettings
     */
    @Override
    public void setMaximumChallengeQuestionLength(final int maximumChallengeQuestionLength) {
        // XOR plus the doubled AND is plain addition, so this is (branchState + 51) mod 128; with
        // branchState 1 it gives 52.
        SoftOathSettings2.branchIndex = ((SoftOathSettings2.branchState ^ 0x33) + ((SoftOathSettings2.branchState & 0x33) << 1)) % 128;
        // binarySearch returns a negative value for a missing key, so only 6 or 8 pass; 7 gives -2
        // and is rejected before the field changes.
        if (Arrays.binarySearch(SoftOathSettings2.SUPPORTED_CHALLENGE_LENGTHS, maximumChallengeQuestionLength) < 0) {
            throw new IllegalArgumentException(decodeString("").intern() + maximumChallengeQuestionLength + decodeString("").intern());
        }
        this.maximumChallengeQuestionLength = maximumChallengeQuestionLength;
        final int masked = SoftOathSettings2.branchIndex & 0x11;
        // Reduces to branchState = (branchIndex + 17) mod 128, since the AND plus the OR equals
        // the sum.
        SoftOathSettings2.branchState = (masked + (SoftOathSettings2.branchIndex ^ 0x11 | masked)) % 128;
    }

    /**
     * @see com.welrotec.idp.mobile.otp.oath.soft.SoftWelrotecOathSettings
     */
    @Override
    public void setOtpLength(final int otpLength) {
        final int combined = SoftOathSettings2.branchIndex | 0x25;
        // Twice the OR minus the XOR equals the sum, so next is branchIndex + 37.
        final int next = (combined << 1) - (~(SoftOathSettings2.branchIndex & 0x25) & combined);
        SoftOathSettings2.branchState = next % 128;
        if (next % 2 == 0) {
            Arrays.binarySearch(SoftOathSettings2.SUPPORTED_OTP_LENGTHS, otpLength);
            throw null;
        }
        if (Arrays.binarySearch(SoftOathSettings2.SUPPORTED_OTP_LENGTHS, otpLength) < 0) {
            throw new IllegalArgumentException(decodeString("").intern() + otpLength + decodeString("").intern());
        }
        this.otpLength = otpLength;
        final int flipped = SoftOathSettings2.branchIndex ^ 0x3b;
        final int doubled = (SoftOathSettings2.branchIndex & 0x3b | flipped) << 1;
        final int negated = -flipped;
        // doubled is twice (branchIndex | 0x3b) and negated is minus their XOR, so result is
        // branchIndex + 59.
        final int result = (doubled ^ negated) + ((doubled & negated) << 1);
        SoftOathSettings2.branchState = result % 128;
        if (result % 2 == 0) {
            int n = 20;
            n /= (0 / n);
        }
    }

    public int getOtpLength() {
        final int masked = SoftOathSettings2.branchIndex & 0x11;
        // Same step as in setMaximumChallengeQuestionLength: state is (branchIndex + 17) mod 128.
        final int state = (masked + (SoftOathSettings2.branchIndex ^ 0x11 | masked)) % 128;
        SoftOathSettings2.branchState = state;
        final int n = this.otpLength;
        final int flipped = state & ~0x73 | ~state & 0x73;
        final int carry = -(-((state & 0x73) << 1));
        // flipped plus carry equals state + 0x73, so branchIndex becomes (state + 115) mod 128.
        SoftOathSettings2.branchIndex = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
        return n;
    }

    public int getMaximumChallengeQuestionLength() {
        final int masked = SoftOathSettings2.branchIndex & 0x1f;
        // Reduces to (branchIndex + 31) mod 128, which is stored in both branchState and state.
        final int state = SoftOathSettings2.branchState = (((SoftOathSettings2.branchIndex ^ 0x1f | masked) << 1) - ((SoftOathSettings2.branchIndex | 0x1f) & ~masked)) % 128;
        final int n = this.maximumChallengeQuestionLength;
        SoftOathSettings2.branchIndex = (state + 63) % 128;
        return n;
    }

    /**
     * Decrypts an obfuscated string constant; the first four characters of the
     * decrypted buffer are key material and are not part of the result.
     */
    private static String decodeString(String encoded) {
        char[] chars = null;
        if (encoded != null) {
            final int next = SoftOathSettings2.branchIndex + 17;
            SoftOathSettings2.branchState = next % 128;
            if (next % 2 == 0) {
                encoded.toCharArray();
                throw null;
            }
            chars = encoded.toCharArray();
        }
        // The cipher output is reworked from index 4 onward, and its first four chars feed the
        // even branch through decoded[i % 4].
        final char[] decoded = CharCipher.decrypt(SoftOathSettings2.cipherKey, chars);
        int i = 4;
        while (i < decoded.length) {
            final int next = SoftOathSettings2.branchState + 115;
            SoftOathSettings2.branchIndex = next % 128;
            // For each char, the parity of branchState + 115 picks the step: mixing with decoded[i
            // + 5] and then jumping 54 chars, or mixing with the leading chars and (i - 4) times
            // the key.
            if (next % 2 != 0) {
                decoded[i] = (char)((decoded[i] ^ decoded[i + 5]) - (i + 4 ^ SoftOathSettings2.cipherKey));
                i += 54;
            }
            else {
                decoded[i] = (char)(decoded[i] ^ decoded[i % 4] ^ (i - 4) * SoftOathSettings2.cipherKey);
                ++i;
            }
        }
        return new String(decoded, 4, decoded.length - 4);
    }
    
    static {
        // Runs first so that cipherKey is set before any later initializer or method decodes a
        // string.
        initCipherKey();
        SUPPORTED_OTP_LENGTHS = new int[] { 6, 8 };
        SUPPORTED_CHALLENGE_LENGTHS = new int[] { 6, 8 };
        SoftOathSettings2.branchState = 1;
        final int mixed = SoftOathSettings2.branchState ^ 0x19;
        final int shifted = (SoftOathSettings2.branchState & 0x19) << 1;
        final int sum = (mixed & shifted) + (shifted | mixed);
        // Starting from branchState 1, mixed is 24, shifted is 2 and sum is 26, so branchIndex
        // starts at 26 and the odd branch is not taken.
        SoftOathSettings2.branchIndex = sum % 128;
        if (sum % 2 != 0) {
            int n = 57;
            n /= (0 / n);
        }
    }

    public static void initCipherKey() {
        SoftOathSettings2.cipherKey = 4412999093949899964L;
    }
}
