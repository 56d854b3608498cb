/*
 * Holds the settings for software OATH one-time passwords (HOTP, TOTP and OCRA). The constructor
 * fills in defaults, setters check ranges before storing, and getters return the fields.
 * setOcraSuite takes a whole OCRA suite string. It checks the string against a pattern and splits
 * it. It reads the hash algorithm and OTP length from fixed positions, then passes each later part
 * to a private parser that writes the same OCRA fields the individual setters write. Most methods
 * also step two static counters shared by all instances, and in several setters the counters'
 * parity picks which bound applies. Error messages, the suite pattern and suite tokens all come
 * from decode, which reads a character table built once when the class loads.
 */
package util.oath.soft;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;

import java.nio.ByteBuffer;

public class SoftOathConfig implements SoftOathSettings {
    /**
     * Multiplier mixed into each decoded character by decode; it is set once by loadEncodedChars
     * during class initialisation and never changes afterwards.
     */
    private static long decodeKey;
    // Counters stepped by the obfuscated control flow
    private static int branchSeed = 1;
    /**
     * Character table that decode slices by offset and length; calls here read ranges such as
     * 228..430 for the suite pattern, so any offset plus length passed to decode must stay within
     * its 536 entries.
     */
    private static char[] encodedChars;
    /**
     * The constructor applies these defaults: SHA1 for HOTP, TOTP and OCRA hashing, seconds for
     * both timestep types, numeric challenges and no password hash.
     */
    private static final OathHashAlgorithm DEFAULT_HASH_ALGORITHM = OathHashAlgorithm.SHA1;
    private static final OathTimestepType DEFAULT_TIMESTEP_TYPE = OathTimestepType.SECONDS;
    private static final OcraChallengeQuestionFormat DEFAULT_CHALLENGE_FORMAT = OcraChallengeQuestionFormat.NUMERIC;
    private static final OcraPasswordHashAlgorithm DEFAULT_PASSWORD_HASH = OcraPasswordHashAlgorithm.NONE;
    /**
     * Second shared counter. Each update reduces it modulo 128, and its parity, together with that
     * of branchSeed, selects between branches and bounds in the methods below.
     */
    private static int branchCheck;

    static {
        // Loading the table first ensures decode has data before any method builds an error
        // message or reads the suite pattern.
        loadEncodedChars();
        // With branchSeed at its initial 1, sum is 61, and ~sum + (sum << 1) equals 2*sum - sum -
        // 1 = 60. So branchCheck starts at 60, which is even, and the parity test passes.
        int sum = branchSeed + 60;
        int next = ~sum + (sum << 1);
        branchCheck = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * The OCRA, HOTP and TOTP fields below are written by the setters and by setOcraSuite and read
     * back by the getters; being protected, subclasses can also write them directly without the
     * setters' range checks.
     */
    protected SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHash;
    protected SoftOathSettings.OathHashAlgorithm hotpHashAlgorithm;

    /**
     * HOTP code length, 8 by default; setHotpLength accepts at least 6 digits.
     */
    protected int hotpLength;

    protected SoftOathSettings.OathHashAlgorithm totpHashAlgorithm;
    /**
     * TOTP epoch offset, 0 by default; setTotpStartTime refuses negative values.
     */
    protected long totpStartTime;
    protected SoftOathSettings.OathTimestepType totpTimestepType;
    protected int totpTimestepSize;
    protected SoftOathSettings.OcraChallengeQuestionFormat ocraChallengeFormat;

    protected int ocraOtpLength;

    protected SoftOathSettings.OathHashAlgorithm ocraHashAlgorithm;
    protected long ocraTimeStart;
    protected SoftOathSettings.OathTimestepType ocraTimestepType;
    protected boolean ocraCounterUsed;
    /**
     * Session length, -1 by default and after each setOcraSuite reset; setOcraSessionLength
     * otherwise accepts 1 to 512.
     */
    protected int ocraSessionLength;
    protected int ocraMaxChallengeLength;
    protected int ocraTimestepSize;

    /**
     * Assigns every instance field directly, without the setters: 8-digit codes, SHA1, 30-unit
     * steps counted in seconds from time 0, no counter, numeric challenges of up to 8 characters,
     * no password hash and session length -1.
     */
    public SoftOathConfig() {
        this.hotpLength = 8;
        this.hotpHashAlgorithm = DEFAULT_HASH_ALGORITHM;
        this.totpLength = 8;
        this.totpHashAlgorithm = DEFAULT_HASH_ALGORITHM;
        this.totpStartTime = 0L;
        this.totpTimestepType = DEFAULT_TIMESTEP_TYPE;
        this.totpTimestepSize = 30;
        this.ocraOtpLength = 8;
        this.ocraHashAlgorithm = DEFAULT_HASH_ALGORITHM;
        this.ocraTimeStart = 0L;
        this.ocraTimestepType = DEFAULT_TIMESTEP_TYPE;
        this.ocraTimestepSize = 30;
        this.ocraCounterUsed = false;
        this.ocraChallengeFormat = DEFAULT_CHALLENGE_FORMAT;
        this.ocraPasswordHash = DEFAULT_PASSWORD_HASH;
        this.ocraSessionLength = (-1);
        this.ocraMaxChallengeLength = 8;
    }

    /**
     * Declared after the constructor, but the constructor still assigns it 8, and setTotpLength
     * range-checks later changes.
     */
    protected int totpLength;

    // Decodes a string from the encoded character table
    private static String decode(int offset, int length, char key) {
        // Builds the string one character at a time into a fresh array of the requested length,
        // stepping the counters on entry and on each character.
        int start = branchCheck + 105;
        branchSeed = start % 128;
        int parity = start % 2;
        char[] array = new char[length];
        int index = 0;
        while (index < length) {
            int step = branchSeed + 53;
            branchCheck = step % 128;
            if (step % 2 != 0) {
                array[index] = (char) (int) ((encodedChars[offset >> index] & index + decodeKey) / key);
                index += 103;
                continue;
            }
            // Character i is the table entry at offset + i, XORed with i * decodeKey and then with
            // key, narrowed to a char, so the upper bits of the long product are dropped. With key
            // '\0' the last XOR leaves the value unchanged.
            array[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
            index++;
        }
        return new String(array);
    }

    /**
     * Reads an OCRA timestep part: the last character picks the unit ('H', 'M' or 'S'), and the
     * characters between the first and the last give the step count. For a four-character value
     * with "30" in the middle ending in 'H', the type becomes HOURS and the size 30. It is called
     * from setOcraSuite.
     */
    private void parseTimestep(final String value) {
        int state = branchSeed;
        int low = state & 0x2d;
        branchCheck = (low + (state ^ 0x2d | low)) % 128;
        if (value == null) {
            throw new IllegalArgumentException(decode(497, 18, '\0').intern());
        }
        // A three-character value is accepted at once; otherwise the parity of seed + 0x79 decides
        // whether a length of 2 or of 4 is the other accepted length.
        if (value.length() != 3) {
            int seed = branchSeed;
            int sum = (seed ^ 0x79) + ((seed & 0x79) << 1);
            branchCheck = sum % 128;
            if (sum % 2 != 0 ? value.length() != 2 : value.length() != 4) {
                throw new IllegalArgumentException(decode(515, 21, '\0').intern());
            }
        }
        int length = value.length();
        // ~length | length has every bit set, which is -1, so the index is length - 1, the unit
        // character.
        final char unit = value.charAt(length + (~length | length));
        if (unit != 'H') {
            if (unit != 'M') {
                if (unit != 'S') {
                    // Any unit other than the three letters ends here with the same message that
                    // setOcraTimeSettings and setTotpTimestepType use for a bad timestep type.
                    throw new IllegalArgumentException(decode(83, 22, '\u925f').intern());
                }
                this.ocraTimestepType = OathTimestepType.SECONDS;
                int check = branchCheck;
                branchSeed = ((check ^ 0x27) + ((check & 0x27) << 1)) % 128;
            } else {
                this.ocraTimestepType = OathTimestepType.MINUTES;
                int sum = branchSeed + 122;
                branchCheck = (~sum + (sum << 1)) % 128;
            }
        } else {
            this.ocraTimestepType = OathTimestepType.HOURS;
            int seed = branchSeed;
            int masked = seed & 0x19;
            int merged = seed ^ 0x19 | masked;
            branchCheck = ((masked ^ merged) + ((merged & masked) << 1)) % 128;
        }
        // substring(1, length - 1) drops the first character and the unit; a non-digit middle
        // makes Integer.valueOf throw NumberFormatException instead of IllegalArgumentException.
        this.ocraTimestepSize = Integer.valueOf(value.substring(1, value.length() - 1));
        int check = branchCheck;
        int tail = ((check | 0x61) << 1) - (~check & 0x61 | check & ~0x61);
        branchSeed = tail % 128;
        if (tail % 2 == 0) {
            throw null;
        }
    }

    /**
     * Reads an OCRA challenge part of exactly four characters. Index 1 picks ALPHANUMERIC ('A'),
     * HEXADECIMAL ('H') or NUMERIC ('N'), and indexes 2 and 3 give the maximum challenge length. A
     * value with 'N' at index 1 and "08" after it yields NUMERIC and 8.
     */
    private void parseChallengeFormat(final String value) {
        int state = branchSeed;
        int low = state & 0x75;
        int xor = (state | 0x75) & ~low;
        int carry = -(-(low << 1));
        branchCheck = ((xor ^ carry) + ((xor & carry) << 1)) % 128;
        if (value == null) {
            throw new IllegalArgumentException(decode(431, 22, '\0').intern());
        }
        if (value.length() != 4) {
            throw new IllegalArgumentException(decode(453, 25, '\0').intern());
        }
        final char format = value.charAt(1);
        int doubled;
        int difference;
        if (format != 'A') {
            if (format == 'H') {
                this.ocraChallengeFormat = OcraChallengeQuestionFormat.HEXADECIMAL;
                int seed = branchSeed;
                int masked = seed & 0x7d;
                branchCheck = (masked + (seed ^ 0x7d | masked)) % 128;
            } else {
                if (format != 'N') {
                    // Unknown format letters share this message with
                    // setOcraChallengeQuestionFormat's null check.
                    throw new IllegalArgumentException(decode(105, 23, '\u1d00').intern());
                }
                this.ocraChallengeFormat = OcraChallengeQuestionFormat.NUMERIC;
                int check = branchCheck;
                int flipped = check ^ 0x49;
                int shifted = (check & 0x49 | flipped) << 1;
                int negated = -flipped;
                doubled = (shifted | negated) << 1;
                difference = shifted ^ negated;
                branchSeed = (doubled - difference) % 128;
            }
        } else {
            this.ocraChallengeFormat = OcraChallengeQuestionFormat.ALPHANUMERIC;
            int check = branchCheck;
            int masked = check & 0x31;
            int merged = check ^ 0x31 | masked;
            doubled = (masked | merged) << 1;
            difference = merged ^ masked;
            branchSeed = (doubled - difference) % 128;
        }
        // With the length fixed at four, substring(2) is the last two characters; Integer.valueOf
        // accepts a leading zero, so "08" gives 8.
        this.ocraMaxChallengeLength = Integer.valueOf(value.substring(2));
        int seed = branchSeed;
        int tail = (seed ^ 0xf) + ((seed & 0xf) << 1);
        branchCheck = tail % 128;
        if (tail % 2 != 0) {
            throw null;
        }
    }

    /**
     * Reads an OCRA password-hash part by comparing the whole value with three decoded names,
     * mapping them in order to SHA1, SHA256 and SHA512; any other value throws. The names are 5, 7
     * and 7 characters long, matching the length pre-check below.
     */
    private void parsePasswordHash(final String value) {
        int state = branchSeed;
        int sum = (state ^ 0x56) + ((state & 0x56) << 1);
        branchCheck = (~sum + (sum << 1)) % 128;
        if (value == null) {
            throw new IllegalArgumentException(decode(431, 22, '\0').intern());
        }
        // A five-character value passes at once; otherwise counter parity decides whether 7 or 57
        // characters is accepted before the name comparison.
        if (value.length() != 5) {
            int seed = branchSeed;
            int low = seed & 0x79;
            int next = low + (seed ^ 0x79 | low);
            branchCheck = next % 128;
            if (next % 2 != 0 ? value.length() != 57 : value.length() != 7) {
                throw new IllegalArgumentException(decode(453, 25, '\0').intern());
            }
        }
        // Comparing with equals on the decoded constant keeps a null-safe order, although null was
        // already rejected above.
        if (decode(478, 5, '\0').intern().equals(value)) {
            int check = branchCheck;
            branchSeed = ((check & 0x64) + (check | 0x64) - 1) % 128;
            this.ocraPasswordHash = OcraPasswordHashAlgorithm.SHA1;
            int seed = branchSeed;
            branchCheck = (((seed | 0x16) << 1) - (seed ^ 0x16) - 1) % 128;
        }
        else if (decode(483, 7, '\0').intern().equals(value)) {
            int seed = branchSeed;
            int xor = seed ^ 7;
            int carry = (seed & 7) << 1;
            int next = (xor ^ carry) + ((carry & xor) << 1);
            branchCheck = next % 128;
            if (next % 2 != 0) {
                this.ocraPasswordHash = OcraPasswordHashAlgorithm.SHA256;
                throw null;
            }
            this.ocraPasswordHash = OcraPasswordHashAlgorithm.SHA256;
            int after = branchSeed;
            int low = after & 0x37;
            branchCheck = (low + (after ^ 0x37 | low)) % 128;
        }
        else {
            if (!decode(490, 7, '\0').intern().equals(value)) {
                // This message is shared with the hash-algorithm setters.
                throw new IllegalArgumentException(decode(18, 22, '\u18ee').intern());
            }
            int next = branchSeed + 123;
            branchCheck = next % 128;
            if (next % 2 != 0) {
                this.ocraPasswordHash = OcraPasswordHashAlgorithm.SHA512;
                throw null;
            }
            this.ocraPasswordHash = OcraPasswordHashAlgorithm.SHA512;
            branchCheck = (branchSeed + 53) % 128;
        }
        int check = branchCheck;
        int xor = check & ~0x53 | ~check & 0x53;
        int carry = -(-((check & 0x53) << 1));
        int tail = (xor & carry) + (carry | xor);
        branchSeed = tail % 128;
        if (tail % 2 == 0) {
            throw null;
        }
    }

    /**
     * Converts the SecureString to a plain String and checks it against a 203-character regular
     * expression read from the table. String.matches succeeds only if the whole string matches,
     * not a substring. A null argument fails with NullPointerException at toString.
     */
    public boolean isValidOcraSuite(final SecureString secureString) {
        int state = branchSeed;
        int sum = (state ^ 0x60) + ((state & 0x60) << 1);
        branchCheck = (~sum + (sum << 1)) % 128;
        // The pattern is decoded and interned again on each call, so there is no cached compiled
        // pattern.
        final boolean matches = secureString.toString().matches(decode(228, 203, '\u8626').intern());
        int seed = branchSeed;
        int low = seed & 0x4d;
        int xor = (seed | 0x4d) & ~low;
        int carry = low << 1;
        branchCheck = ((xor ^ carry) + ((xor & carry) << 1)) % 128;
        return matches;
    }

    /**
     * Sets decodeKey, then fills a fresh 536-char array by viewing the ISO-8859-1 bytes of a
     * string as chars through a ByteBuffer. Each char takes two bytes in the buffer's default
     * big-endian order. Only after the copy succeeds is the array published to encodedChars.
     */
    public static void loadEncodedChars() {
        try {
            decodeKey = 3737910941869723089L;
            char[] chars = new char[536];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 536);
            encodedChars = chars;
        } catch (Throwable thrown) {
            // Any failure, including the checked UnsupportedEncodingException that getBytes
            // declares, leaves the method unchanged and undeclared through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased at run time, so the original Throwable is thrown as-is
     * even when it is checked. The RuntimeException return type only lets callers write throw
     * rethrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Accepts any non-null algorithm except SHA512. Both null and SHA512 fall through to the
     * IllegalArgumentException at the end of the method.
     */
    @Override
    public void setHotpHashAlgorithm(final SoftOathSettings.OathHashAlgorithm hotpHashAlgorithm) {
        int state = branchSeed;
        int low = state & 0x6b;
        int next = (low - ~-(-(state ^ 0x6b | low)) - 1) % 128;
        branchCheck = next;
        if (hotpHashAlgorithm != null) {
            int masked = next & 0x53;
            int xor = (next | 0x53) & ~masked;
            int carry = -(-(masked << 1));
            int sum = (xor ^ carry) + ((carry & xor) << 1);
            branchSeed = sum % 128;
            if (sum % 2 == 0) {
                SoftOathSettings.OathHashAlgorithm rejected = SoftOathSettings.OathHashAlgorithm.SHA512;
                throw null;
            }
            // SHA512 skips the assignment and reaches the shared throw below.
            if (hotpHashAlgorithm != SoftOathSettings.OathHashAlgorithm.SHA512) {
                this.hotpHashAlgorithm = hotpHashAlgorithm;
                int tail = branchCheck + 39;
                branchSeed = tail % 128;
                if (tail % 2 == 0) {
                    throw null;
                }
                return;
            }
        }
        throw new IllegalArgumentException(decode(18, 22, '\u18ee').intern());
    }

    /**
     * Accepts lengths of at least 6, with an upper bound of 38 or 10 chosen by the parity of the
     * value computed just before. Values below 6 or above that bound reach the message also used
     * by setOcraOtpLength and setTotpLength.
     */
    @Override
    public void setHotpLength(final int length) {
        int next = (branchCheck + 69) % 128;
        branchSeed = next;
        if (length >= 6) {
            // ((n | k) << 1) - (n ^ k) equals n + k, and -2 - ~x equals x - 1, so sum is next +
            // 0x7e - 1. For next 3 that is 128.
            int sum = -2 - ~(((next | 0x7e) << 1) - (next ^ 0x7e));
            branchCheck = sum % 128;
            if (sum % 2 != 0 ? length <= 38 : length <= 10) {
                this.hotpLength = length;
                next += 116;
                int tail = ~next + (next << 1);
                branchCheck = tail % 128;
                if (tail % 2 != 0) {
                    int trap = 34 / 0;
                }
                return;
            }
        }
        throw new IllegalArgumentException(decode(0, 18, '\u08b1').intern());
    }

    /**
     * Any non-null format is stored; null gets the same message that parseChallengeFormat uses for
     * an unknown format letter.
     */
    @Override
    public void setOcraChallengeQuestionFormat(final SoftOathSettings.OcraChallengeQuestionFormat ocraChallengeFormat) {
        int state = branchSeed;
        int low = state & 0x19;
        int high = -(-(state | 0x19));
        int sum = (low & high) + (low | high);
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        if (ocraChallengeFormat == null) {
            throw new IllegalArgumentException(decode(105, 23, '\u1d00').intern());
        }
        this.ocraChallengeFormat = ocraChallengeFormat;
        branchCheck = ((state ^ 0x3f) + ((state & 0x3f) << 1)) % 128;
    }

    /**
     * Stores the flag as given; setOcraSuite also writes this field, clearing it first and setting
     * it when a counter part appears.
     */
    @Override
    public void setOcraCounterUsed(final boolean ocraCounterUsed) {
        int state = branchSeed;
        int low = state & 0x47;
        int high = -(-(state ^ 0x47 | low));
        int sum = (low & high) + (high | low);
        int next = sum % 128;
        branchCheck = next;
        int parity = sum % 2;
        this.ocraCounterUsed = ocraCounterUsed;
        if (parity != 0) {
            throw null;
        }
        int tail = (next ^ 0x51) + ((next & 0x51) << 1);
        branchSeed = tail % 128;
        if (tail % 2 == 0) {
            int trap = 80 / 0;
        }
    }

    /**
     * Unlike setHotpHashAlgorithm, this accepts SHA512; only null is refused.
     */
    @Override
    public void setOcraHashAlgorithm(final SoftOathSettings.OathHashAlgorithm ocraHashAlgorithm) {
        int state = branchSeed;
        int xor = state ^ 0x2d;
        int shifted = (state & 0x2d | xor) << 1;
        int negated = -xor;
        branchCheck = ((shifted & negated) + (negated | shifted)) % 128;
        if (ocraHashAlgorithm == null) {
            throw new IllegalArgumentException(decode(18, 22, '\u18ee').intern());
        }
        this.ocraHashAlgorithm = ocraHashAlgorithm;
        int tail = (state ^ 0xd) + ((state & 0xd) << 1);
        branchCheck = tail % 128;
        if (tail % 2 != 0) {
            int trap = 88 / 0;
        }
    }

    /**
     * Accepts challenge lengths of at least 4, with an upper bound of 47 or 64 picked by counter
     * parity. For example, 50 passes only under the 64 bound.
     */
    @Override
    public void setOcraMaximumChallengeQuestionLength(final int length) {
        int state = branchSeed;
        int low = state & 0x55;
        int high = state ^ 0x55 | low;
        int next = (((low | high) << 1) - (high ^ low)) % 128;
        branchCheck = next;
        if (length >= 4) {
            int masked = next & 0x4b;
            int xor = ~masked & (next | 0x4b);
            int carry = masked << 1;
            int sum = ((xor | carry) << 1) - (carry ^ xor);
            branchSeed = sum % 128;
            if (sum % 2 == 0 ? length <= 47 : length <= 64) {
                this.ocraMaxChallengeLength = length;
                branchSeed = (((next | 0x71) << 1) - (next ^ 0x71)) % 128;
                return;
            }
        }
        throw new IllegalArgumentException(decode(162, 23, '\u38aa').intern());
    }

    /**
     * Accepts OTP lengths of at least 4, with an upper bound of 10 or 123 chosen by counter
     * parity, and shares its message with the other length setters.
     */
    @Override
    public void setOcraOtpLength(final int length) {
        int state = branchCheck;
        int next = ((state & ~0x71 | ~state & 0x71) + ((state & 0x71) << 1)) % 128;
        branchSeed = next;
        if (length >= 4) {
            int sum = (next & 0x25) - ~(next | 0x25) - 1;
            branchCheck = sum % 128;
            if (sum % 2 != 0 ? length <= 123 : length <= 10) {
                this.ocraOtpLength = length;
                next += 54;
                int tail = ~next + (next << 1);
                branchCheck = tail % 128;
                if (tail % 2 != 0) {
                    throw null;
                }
                return;
            }
        }
        throw new IllegalArgumentException(decode(0, 18, '\u08b1').intern());
    }

    /**
     * Any non-null value is stored, including NONE, which setOcraSuite also restores before
     * parsing a suite.
     */
    @Override
    public void setOcraPasswordHashAlgorithm(final SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHash) {
        int state = branchCheck;
        branchSeed = (((state ^ 0x4d | state & 0x4d) << 1) - ~-(state & ~0x4d | ~state & 0x4d) - 1) % 128;
        if (ocraPasswordHash == null) {
            throw new IllegalArgumentException(decode(18, 22, '\u18ee').intern());
        }
        this.ocraPasswordHash = ocraPasswordHash;
        state += 73;
        branchSeed = state % 128;
    }

    /**
     * Accepts exactly -1 or a length from 1 to 512. Zero fails the length >= 1 test and 600 fails
     * the 512 limit, and both reach the same message as values below -1.
     */
    @Override
    public void setOcraSessionLength(final int length) {
        int state = branchCheck;
        int sum = (state & 0x75) + (state | 0x75);
        branchSeed = sum % 128;
        rangeCheck: {
            if (sum % 2 == 0) {
                int trap = 91 / 0;
                if (length < -1) {
                    break rangeCheck;
                }
            } else if (length < -1) {
                break rangeCheck;
            }
            // The value -1 is the constructor's default and is stored without the 1..512 check.
            if (length != -1) {
                int high = state | 0x5d;
                int shifted = high << 1;
                int negated = -(high & ~(state & 0x5d));
                branchSeed = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
                if (length >= 1) {
                    int low = state & 0x31;
                    branchSeed = (((state ^ 0x31 | low) << 1) - (~low & (state | 0x31))) % 128;
                    if (length <= 512) {
                        this.ocraSessionLength = length;
                        branchSeed = (((state | 7) << 1) - (state ^ 7)) % 128;
                        return;
                    }
                }
                throw new IllegalArgumentException(decode(128, 34, '\0').intern());
            }
            this.ocraSessionLength = length;
            branchSeed = (((state | 7) << 1) - (state ^ 7)) % 128;
            return;
        }
        throw new IllegalArgumentException(decode(128, 34, '\0').intern());
    }

    /**
     * Replaces the OCRA settings with those described by a suite string. It validates the string,
     * resets the counter flag, timestep, session length and password hash to their defaults, then
     * splits the string. It takes the hash algorithm and OTP length from fixed positions and hands
     * the remaining parts to the private parsers. The challenge format and maximum length are not
     * reset, so they keep earlier values unless a challenge part overrides them.
     */
    @Override
    public void setOcraSuite(final SecureString secureString) {
        int state = branchCheck;
        int low = state & 0x33;
        branchSeed = (low + (state ^ 0x33 | low)) % 128;
        if (!this.isValidOcraSuite(secureString)) {
            throw new IllegalArgumentException(decode(185, 18, '\u6d6f').intern());
        }
        // Resetting before parsing means options absent from the new suite do not keep values from
        // an earlier call.
        this.ocraCounterUsed = false;
        this.ocraTimestepType = OathTimestepType.NONE;
        this.ocraTimestepSize = 0;
        this.ocraSessionLength = (-1);
        this.ocraPasswordHash = OcraPasswordHashAlgorithm.NONE;
        // String.split treats the decoded separator as a regular expression; trailing empty parts
        // are dropped.
        final String[] split = secureString.toString().split(decode(203, 4, '\0').intern());
        // Index 3 names the hash algorithm, and index 4 below gives the OTP length. A string
        // splitting into fewer parts would throw ArrayIndexOutOfBoundsException here.
        if (decode(207, 4, '\u3b1a').intern().equals(split[3])) {
            int check = branchCheck;
            int masked = check & 0x19;
            int sum = ((check | 0x19) & ~masked) - ~(masked << 1) - 1;
            branchSeed = sum % 128;
            if (sum % 2 == 0) {
                this.ocraHashAlgorithm = OathHashAlgorithm.SHA1;
                throw null;
            }
            this.ocraHashAlgorithm = OathHashAlgorithm.SHA1;
            int after = branchCheck;
            int afterMasked = after & 0x77;
            int afterXor = (after | 0x77) & ~afterMasked;
            int carry = -(-(afterMasked << 1));
            branchSeed = ((afterXor ^ carry) + ((afterXor & carry) << 1)) % 128;
        }
        else if (decode(211, 6, '\u887a').intern().equals(split[3])) {
            int check = branchCheck;
            branchSeed = ((check & 0x19) - ~-(-(check | 0x19)) - 1) % 128;
            this.ocraHashAlgorithm = OathHashAlgorithm.SHA256;
            branchSeed = (branchCheck + 39) % 128;
        }
        else {
            // A fourth part matching none of the three names is rejected with the same message as
            // a failed pattern check.
            if (!decode(217, 6, '\u23cb').intern().equals(split[3])) {
                throw new IllegalArgumentException(decode(185, 18, '\u6d6f').intern());
            }
            int seed = branchSeed;
            int xor = seed ^ 0x55;
            int carry = -(-((seed & 0x55) << 1));
            int sum = (xor & carry) + (carry | xor);
            branchCheck = sum % 128;
            if (sum % 2 != 0) {
                this.ocraHashAlgorithm = OathHashAlgorithm.SHA512;
                throw null;
            }
            this.ocraHashAlgorithm = OathHashAlgorithm.SHA512;
        }
        // The OTP length is parsed without the 4-to-10 range check that setOcraOtpLength applies;
        // non-digits throw NumberFormatException.
        this.ocraOtpLength = Integer.valueOf(split[4]);
        int check = branchCheck;
        branchSeed = ((check & 0x2b) + (check | 0x2b)) % 128;
        // Parse the remaining suite parts
        int i = 5;
        // Each part from index 5 onward is tested against prefixes in a fixed order: counter,
        // challenge, password, session, timestep. The first match handles the part, and a part
        // matching none is ignored.
        while (i < split.length) {
            int loopCheck = branchCheck;
            int loopSum = ((loopCheck | 0x1e) << 1) - (loopCheck ^ 0x1e) - 1;
            branchSeed = loopSum % 128;
            parsePart: {
                String part;
                int partSeed;
                if (loopSum % 2 == 0) {
                    part = split[i];
                    // Loop parity decides which of two decoded prefixes is tested for the counter
                    // marker; a match sets the flag and skips the other tests for this part.
                    if (part.startsWith(decode(9522, 0, '\u4c05').intern())) {
                        this.ocraCounterUsed = true;
                        partSeed = branchSeed;
                        branchCheck = ((partSeed & 0x59) + (partSeed | 0x59)) % 128;
                        break parsePart;
                    }
                } else {
                    part = split[i];
                    if (part.startsWith(decode(223, 1, '\u4c05').intern())) {
                        this.ocraCounterUsed = true;
                        partSeed = branchSeed;
                        branchCheck = ((partSeed & 0x59) + (partSeed | 0x59)) % 128;
                        break parsePart;
                    }
                }
                // A challenge part goes to parseChallengeFormat and a password part to
                // parsePasswordHash. Both can throw and abort the suite with some fields already
                // changed.
                if (!part.startsWith(decode(224, 1, '\0').intern())) {
                    if (!part.startsWith(decode(225, 1, '\0').intern())) {
                        if (part.startsWith(decode(226, 1, '\u1fba').intern())) {
                            int seed = branchSeed;
                            int masked = seed & 0x59;
                            int partSum = masked - ~(seed ^ 0x59 | masked) - 1;
                            branchCheck = partSum % 128;
                            // On the even path the first character is dropped before parsing, so a
                            // part made of the prefix and "064" gives 64. The 1..512 range of
                            // setOcraSessionLength is not applied here.
                            this.ocraSessionLength = Integer.valueOf(partSum % 2 != 0 ? part.substring(0) : part.substring(1));
                        } else if (part.startsWith(decode(227, 1, '\u5185').intern())) {
                            int seed = branchSeed;
                            int partSum = (seed ^ 0x29) + ((seed & 0x29) << 1);
                            branchCheck = partSum % 128;
                            if (partSum % 2 != 0) {
                                // A timestep part goes to parseTimestep, which sets both the
                                // timestep type and the timestep size.
                                this.parseTimestep(part);
                                throw null;
                            }
                            this.parseTimestep(part);
                            int after = branchSeed;
                            branchCheck = (((after | 0x61) << 1) - (after ^ 0x61)) % 128;
                        }
                    } else {
                        int partCheck = branchCheck;
                        branchSeed = (((partCheck ^ 5 | partCheck & 5) << 1) - ~-(~partCheck & 5 | partCheck & ~5) - 1) % 128;
                        this.parsePasswordHash(part);
                        branchSeed = (branchCheck + 107) % 128;
                    }
                } else {
                    int partCheck = branchCheck;
                    branchSeed = ((partCheck & 9) + (partCheck | 9)) % 128;
                    this.parseChallengeFormat(part);
                    branchCheck = (branchSeed + 51) % 128;
                }
            }
            int shifted = (i ^ 0x53 | i & 0x53) << 1;
            int negated = -(~i & 0x53 | i & ~0x53);
            int sum = (shifted & negated) + (negated | shifted);
            i = (sum ^ 0xffffffaf) + ((sum & ~0x50) << 1) - 1;
            int afterCheck = branchCheck;
            branchSeed = ((afterCheck & 0x41) + (afterCheck | 0x41)) % 128;
        }
        int end = branchCheck;
        int endMasked = end & 0x17;
        int endSum = endMasked + (end ^ 0x17 | endMasked);
        branchSeed = endSum % 128;
        if (endSum % 2 == 0) {
            throw null;
        }
    }

    /**
     * Sets the OCRA timestep type, step count and start time together after checking them. For
     * SECONDS the count must be 1 to 59. MINUTES allows up to 59 or 94, and HOURS up to 36 or 48,
     * the bound depending on counter parity. NONE skips every check, and any other value, null
     * included, throws.
     */
    @Override
    public void setOcraTimeSettings(final SoftOathSettings.OathTimestepType ocraTimestepType, final int n, final long ocraTimeStart) {
        int state = branchSeed;
        int sum = (state & ~0x3d | ~state & 0x3d) - ~-(-((state & 0x3d) << 1)) - 1;
        branchCheck = sum % 128;
        int parity = sum % 2;
        int maxStep = 59;
        stepLimit: {
            int noneLimit;
            if (parity != 0) {
                if (ocraTimestepType == OathTimestepType.SECONDS) {
                    branchSeed = (branchCheck + 67) % 128;
                    break stepLimit;
                }
                noneLimit = 1;
            } else {
                if (ocraTimestepType == OathTimestepType.SECONDS) {
                    branchSeed = (branchCheck + 67) % 128;
                    break stepLimit;
                }
                noneLimit = 0;
            }
            // Minutes keep the 59 limit unless the parity of minuteSum raises it to 94.
            if (ocraTimestepType == OathTimestepType.MINUTES) {
                int minuteSum = -2 - ~(branchCheck + 68);
                int next = minuteSum % 128;
                branchSeed = next;
                if (minuteSum % 2 == 0) {
                    maxStep = 94;
                }
                branchCheck = (((next ^ 0x7d | next & 0x7d) << 1) - ~-(~next & 0x7d | next & ~0x7d) - 1) % 128;
            } else if (ocraTimestepType == OathTimestepType.HOURS) {
                int seed = branchSeed;
                int hourSum = (seed & 0x17) + (seed | 0x17);
                branchCheck = hourSum % 128;
                maxStep = hourSum % 2 != 0 ? 36 : 48;
            } else {
                // A null type reaches this point too, since it equals none of the three units, and
                // is rejected here.
                if (ocraTimestepType != OathTimestepType.NONE) {
                    throw new IllegalArgumentException(decode(83, 22, '\u925f').intern());
                }
                int seed = branchSeed;
                int masked = seed & 0x3d;
                branchCheck = (((seed | 0x3d) & ~masked) + (masked << 1)) % 128;
                maxStep = noneLimit;
            }
        }
        // For any unit, n must be at least 1 and no more than maxStep, and the start time must not
        // be negative. With HOURS and n = 40, the call succeeds under the 48 limit and throws
        // under 36.
        rangeCheck: {
            if (ocraTimestepType != OathTimestepType.NONE) {
                int check = branchCheck;
                int next = (-2 - ~(((check | 0x7c) << 1) - (check ^ 0x7c))) % 128;
                branchSeed = next;
                if (n > 0) {
                    branchCheck = ((next ^ 0x67) - ~-(-((next & 0x67) << 1)) - 1) % 128;
                    if (n <= maxStep) {
                        if (ocraTimeStart < 0L) {
                            throw new IllegalArgumentException(decode(40, 18, '\0').intern());
                        }
                        break rangeCheck;
                    }
                }
                throw new IllegalArgumentException(decode(58, 25, '\ube2b').intern());
            }
        }
        // With NONE, the given step count and start time are stored unchecked.
        this.ocraTimestepType = ocraTimestepType;
        this.ocraTimestepSize = n;
        this.ocraTimeStart = ocraTimeStart;
        branchCheck = (branchSeed + 65) % 128;
    }

    /**
     * Any non-null algorithm is accepted, SHA512 included; null gets the shared hash-algorithm
     * message.
     */
    @Override
    public void setTotpHashAlgorithm(final SoftOathSettings.OathHashAlgorithm totpHashAlgorithm) {
        int state = branchSeed;
        branchCheck = ((state & 0x61) - ~(state | 0x61) - 1) % 128;
        if (totpHashAlgorithm == null) {
            throw new IllegalArgumentException(decode(18, 22, '\u18ee').intern());
        }
        this.totpHashAlgorithm = totpHashAlgorithm;
        state += 20;
        int tail = -2 - ~state;
        branchCheck = tail % 128;
        if (tail % 2 != 0) {
            throw null;
        }
    }

    /**
     * Accepts at most 10 digits, with a lower bound of 6 or 100 selected by the parity of sum;
     * failures share the length message.
     */
    @Override
    public void setTotpLength(final int totpLength) {
        int state = branchCheck;
        int sum = ((state | 0x5d) << 1) - (state ^ 0x5d);
        int next = sum % 128;
        branchSeed = next;
        if (sum % 2 == 0 ? totpLength >= 100 : totpLength >= 6) {
            int check = ((next & ~0x35 | ~next & 0x35) - ~-(-((next & 0x35) << 1)) - 1) % 128;
            branchCheck = check;
            if (totpLength <= 10) {
                this.totpLength = totpLength;
                check += 81;
                branchSeed = check % 128;
                return;
            }
        }
        throw new IllegalArgumentException(decode(0, 18, '\u08b1').intern());
    }

    /**
     * Zero, the constructor default, is allowed; only negative offsets are rejected.
     */
    @Override
    public void setTotpStartTime(final long totpStartTime) {
        int state = branchCheck;
        branchSeed = (state + 21) % 128;
        if (totpStartTime < 0L) {
            throw new IllegalArgumentException(decode(40, 18, '\0').intern());
        }
        this.totpStartTime = totpStartTime;
        int tail = (state & 0x31) - ~(state | 0x31) - 1;
        branchSeed = tail % 128;
        if (tail % 2 == 0) {
            throw null;
        }
    }

    /**
     * Any positive step size is stored with no upper limit; zero and negatives share the
     * timestep-size message with setOcraTimeSettings.
     */
    @Override
    public void setTotpTimestepSize(final int totpTimestepSize) {
        int state = branchCheck;
        branchSeed = ((state ^ 0x63) - ~((state & 0x63) << 1) - 1) % 128;
        if (totpTimestepSize <= 0) {
            throw new IllegalArgumentException(decode(58, 25, '\ube2b').intern());
        }
        this.totpTimestepSize = totpTimestepSize;
        int tail = (state ^ 0x62) + ((state & 0x62) << 1) - 1;
        branchSeed = tail % 128;
        if (tail % 2 == 0) {
            throw null;
        }
    }

    /**
     * Any non-null type is stored, NONE included; null gets the unknown-timestep message used by
     * parseTimestep.
     */
    @Override
    public void setTotpTimestepType(final SoftOathSettings.OathTimestepType totpTimestepType) {
        int state = branchSeed;
        int sum = state + 111;
        branchCheck = sum % 128;
        nullCheck: {
            if (sum % 2 != 0) {
                int trap = 47 / 0;
                if (totpTimestepType == null) {
                    break nullCheck;
                }
            } else if (totpTimestepType == null) {
                break nullCheck;
            }
            this.totpTimestepType = totpTimestepType;
            branchCheck = ((state & ~0x63 | ~state & 0x63) - ~-(-((state & 0x63) << 1)) - 1) % 128;
            return;
        }
        throw new IllegalArgumentException(decode(83, 22, '\u925f').intern());
    }

    /**
     * Like the other getters, this reads the field and steps the counters, with no conversion or
     * copying of the value.
     */
    public SoftOathSettings.OathTimestepType getTotpTimestepType() {
        int state = branchSeed;
        int low = state & 0x6f;
        int next = (low + (state ^ 0x6f | low)) % 128;
        branchCheck = next;
        final OathTimestepType totpTimestepType = this.totpTimestepType;
        branchSeed = ((next ^ 0x5a) + ((next & 0x5a) << 1) - 1) % 128;
        return totpTimestepType;
    }

    public int getTotpTimestepSize() {
        int state = branchCheck;
        int low = state & 0x7b;
        int next = branchSeed = (((state | 0x7b) & ~low) - ~(low << 1) - 1) % 128;
        final int totpTimestepSize = this.totpTimestepSize;
        branchCheck = (next + 113) % 128;
        return totpTimestepSize;
    }

    /**
     * The field is read between two counter updates; the value returned is the one present at the
     * read.
     */
    public SoftOathSettings.OathHashAlgorithm getOcraHashAlgorithm() {
        int state = branchCheck;
        int shifted = (state | 5) << 1;
        int negated = -(state ^ 5);
        int sum = (shifted ^ negated) + ((negated & shifted) << 1);
        int next = sum % 128;
        branchSeed = next;
        if (sum % 2 == 0) {
            throw null;
        }
        final SoftOathSettings.OathHashAlgorithm ocraHashAlgorithm = this.ocraHashAlgorithm;
        int xor = next & ~0xb | ~next & 0xb;
        int carry = (next & 0xb) << 1;
        int tail = (xor & carry) + (carry | xor);
        branchCheck = tail % 128;
        if (tail % 2 != 0) {
            throw null;
        }
        return ocraHashAlgorithm;
    }

    /**
     * Returns the value set by the constructor, setOcraMaximumChallengeQuestionLength or a
     * challenge part of a suite.
     */
    public int getOcraMaxChallengeLength() {
        int state = branchCheck;
        int high = state | 0xd;
        int shifted = high << 1;
        int negated = -(~(state & 0xd) & high);
        int sum = ((shifted | negated) << 1) - (negated ^ shifted);
        branchSeed = sum % 128;
        int parity = sum % 2;
        final int ocraMaxChallengeLength = this.ocraMaxChallengeLength;
        if (parity == 0) {
            int trap = 81 / 0;
        }
        return ocraMaxChallengeLength;
    }

    public int getOcraOtpLength() {
        int state = branchCheck;
        int next = ((state & 0x41) + (state | 0x41)) % 128;
        branchSeed = next;
        final int ocraOtpLength = this.ocraOtpLength;
        int shifted = (next ^ 0x63 | next & 0x63) << 1;
        int negated = -(~next & 0x63 | next & ~0x63);
        int sum = (shifted & negated) + (negated | shifted);
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return ocraOtpLength;
    }

    /**
     * Returns NONE unless a setter or a password part of a suite chose an algorithm.
     */
    public SoftOathSettings.OcraPasswordHashAlgorithm getOcraPasswordHash() {
        int state = branchCheck;
        int low = state & 0x43;
        int sum = low - ~(state ^ 0x43 | low) - 1;
        int next = sum % 128;
        branchSeed = next;
        if (sum % 2 == 0) {
            throw null;
        }
        final SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHash = this.ocraPasswordHash;
        int shifted = (next ^ 0x35 | next & 0x35) << 1;
        int negated = -(~next & 0x35 | next & ~0x35);
        int tail = (shifted & negated) + (negated | shifted);
        branchCheck = tail % 128;
        if (tail % 2 != 0) {
            throw null;
        }
        return ocraPasswordHash;
    }

    public SoftOathSettings.OcraChallengeQuestionFormat getOcraChallengeQuestionFormat() {
        int state = branchSeed;
        int low = state & 0x31;
        int xor = (state | 0x31) & ~low;
        int carry = -(-(low << 1));
        int sum = (xor ^ carry) + ((xor & carry) << 1);
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return this.ocraChallengeFormat;
    }

    public SoftOathSettings.OathHashAlgorithm getTotpHashAlgorithm() {
        int state = branchSeed;
        int xor = state ^ 0x59;
        int carry = (state & 0x59) << 1;
        int sum = (xor & carry) + (carry | xor);
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return this.totpHashAlgorithm;
    }

    /**
     * Returns true only after setOcraCounterUsed(true) or a suite containing a counter part.
     */
    public boolean isOcraCounterUsed() {
        int state = branchSeed;
        final boolean ocraCounterUsed = this.ocraCounterUsed;
        int sum = state + 47;
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return ocraCounterUsed;
    }

    public SoftOathSettings.OathHashAlgorithm getHotpHashAlgorithm() {
        int state = branchCheck;
        final SoftOathSettings.OathHashAlgorithm hotpHashAlgorithm = this.hotpHashAlgorithm;
        int low = state & 0x7d;
        int high = state ^ 0x7d | low;
        int sum = (low ^ high) + ((high & low) << 1);
        branchSeed = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return hotpHashAlgorithm;
    }

    public int getHotpLength() {
        int state = branchCheck;
        final int hotpLength = this.hotpLength;
        int low = state & 9;
        int high = state ^ 9 | low;
        branchSeed = ((low ^ high) + ((high & low) << 1)) % 128;
        return hotpLength;
    }

    /**
     * Returns NONE after setOcraSuite when the suite had no timestep part.
     */
    public OathTimestepType getOcraTimestepType() {
        int state = branchSeed;
        final OathTimestepType ocraTimestepType = this.ocraTimestepType;
        int sum = -2 - ~(state + 22);
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return ocraTimestepType;
    }

    public int getOcraTimestepSize() {
        int state = branchSeed;
        int low = state & 0xf;
        int high = -(-(state ^ 0xf | low));
        int next = ((low ^ high) + ((high & low) << 1)) % 128;
        branchCheck = next;
        final int ocraTimestepSize = this.ocraTimestepSize;
        branchSeed = ((next ^ 0x1f) + ((next & 0x1f) << 1)) % 128;
        return ocraTimestepSize;
    }

    /**
     * Returns -1 when no session length was set or the last suite had no session part.
     */
    public int getOcraSessionLength() {
        int state = branchSeed;
        int sum = (state & ~0xf | ~state & 0xf) - ~((state & 0xf) << 1) - 1;
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return this.ocraSessionLength;
    }

    /**
     * Returns the offset stored by the constructor or setTotpStartTime, never a negative value set
     * through that setter.
     */
    public long getTotpStartTime() {
        int sum = branchSeed + 31;
        branchCheck = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return this.totpStartTime;
    }

    /**
     * Returns the start time stored by setOcraTimeSettings, or the constructor's 0.
     */
    public long getOcraTimeStart() {
        int state = branchSeed;
        final long ocraTimeStart = this.ocraTimeStart;
        int xor = state ^ 9;
        branchCheck = (((state & 9 | xor) << 1) - xor) % 128;
        return ocraTimeStart;
    }

    /**
     * Returns the TOTP code length, 8 unless changed through setTotpLength.
     */
    public int getTotpLength() {
        int state = branchSeed;
        final int totpLength = this.totpLength;
        int xor = state & ~0x47 | ~state & 0x47;
        int carry = -(-((state & 0x47) << 1));
        branchCheck = ((xor ^ carry) + ((carry & xor) << 1)) % 128;
        return totpLength;
    }

}
