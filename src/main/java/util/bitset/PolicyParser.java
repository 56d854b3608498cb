/*
 * Turns a policy text into a DskppPolicy: parse wraps the text in a TokenParser, and readPolicy
 * copies each value the parser reports into a PolicySettings, turning boolean readings into 1 or
 * 0. When the TokenParser constructor or a getter fails, a message built by toString is handed to
 * Checks.checkArguments, and null is returned if that call comes back. All methods share two
 * static counters, roundCounter and stepCounter, which are advanced modulo 128 on each branch.
 * Their parity decides whether toString skips its first output slot and whether readPolicy throws
 * at its end.
 */
package util.bitset;

import com.welrotec.idp.mobile.otp.provisioning.DskppPolicy;
import util.codec.Checks;
import util.error2.CodedException;
import util.policy.PolicySettings;

import java.io.UnsupportedEncodingException;

/**
 * Holds only static state and static methods, so every call shares the same counters, key and
 * alphabet.
 */
public class PolicyParser {
    /**
     * Key bytes read by decodeMethodName, starting at index offset*3+4 and moving one byte per
     * output byte after the first.
     */
    private static byte[] methodKey;
    private static int methodSeed;
    // Mixed on every branch; their parity steers the decoders and the final check in readPolicy
    private static int roundCounter;
    private static int stepCounter;
    /**
     * Lookup table indexed by toString, where each source value plus or minus the offset is used
     * as an index.
     */
    private static char[] alphabet;
    /**
     * Subtracted from every table entry that toString reads, so with 230 a table char c becomes c
     * - 230.
     */
    private static int alphabetShift;
    /**
     * Within this class these two flags are set only in the static block, so toString always takes
     * its byte branch.
     */
    private static boolean byteMode;
    private static boolean charMode;

    static {
        // Must run before the counters are set, since it fills methodKey, which decodeMethodName
        // reads.
        initKeyMaterial();
        roundCounter = 0;
        stepCounter = 1;
        alphabet = new char[]{};
        alphabetShift = 230;
        byteMode = true;
        charMode = true;
    }

    /**
     * Returns the built policy, or null once a failure has been reported through
     * Checks.checkArguments.
     */
    public static DskppPolicy parse (String xml) {
        try {
            DskppPolicy result;
            try {
                // The TokenParser is built inside the try, so a failing constructor is reported
                // just like a failing read.
                result = readPolicy(new TokenParser(xml));
            } catch (Exception e) {
                String tag = toString(127, null, null, "").intern();
                StringBuilder message = new StringBuilder().append(toString(127, null, null, "").intern());
                String detail;
                try {
                    byte zero = 0;
                    // Looks up a no-argument public method by the decoded name and calls it on the
                    // caught exception; the returned String becomes the tail of the message.
                    detail = (String) Exception.class.getMethod(decodeMethodName(zero, zero, zero), (Class<?>[]) null).invoke(e, (Object[]) null);
                } catch (Throwable t) {
                    // Reflection wraps an exception thrown by the invoked method, so the cause is
                    // rethrown when there is one, and the reflective failure itself otherwise.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // The tag and the message prefix come from the same toString call and differ only
                // in that the message has the exception text appended.
                Checks.checkArguments (true, tag, message.append(detail).toString());
                return null;
            }
            // Runs only on success, so failed and successful parses leave roundCounter in
            // different states.
            roundCounter = (stepCounter + 119) % 128;
            return result;
        } catch (Throwable t) {
            // Sends the Throwable on unchanged, including checked ones, without declaring them on
            // parse.
            throw rethrow(t);
        }
    }

    /**
     * Reads the values in a fixed order: four numeric getters, MODE, OTP_PROTECTIVE_SUSPEND,
     * PIN_LEN, then boolean flags mixed with the remaining numbers. Any reordering also changes
     * how the counters advance.
     */
    private static DskppPolicy readPolicy (TokenParser p) {
        try {
            PolicySettings policy = new PolicySettings();
            try {
                // Each getter result is stored under one param type; the pairing is by position
                // here, not by the getter's name.
                policy.setParamValue (DskppPolicy.PolicyParamType.ATTACK_DELAY, p.getWidth());
                policy.setParamValue (DskppPolicy.PolicyParamType.CHALLENGE_LEN, p.getSize());
                policy.setParamValue (DskppPolicy.PolicyParamType.MAX_ATTACKS, p.getHeight());
                policy.setParamValue (DskppPolicy.PolicyParamType.MODE, p.toStatus());
                policy.setParamValue (DskppPolicy.PolicyParamType.OTP_PROTECTIVE_SUSPEND, p.getMode());
                policy.setParamValue (DskppPolicy.PolicyParamType.PIN_LEN, p.getCode());

                // Boolean getters become 1 or 0. Each branch also moves a counter; for example,
                // with roundCounter 0 and isEnabled true, stepCounter becomes 41.
                int pinUseChanges;
                if (p.isEnabled()) {
                    stepCounter = (roundCounter + 41) % 128;
                    pinUseChanges = 1;
                } else {
                    roundCounter = (stepCounter + 111) % 128;
                    pinUseChanges = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.PIN_USE_CHANGES, pinUseChanges);
                policy.setParamValue (DskppPolicy.PolicyParamType.PASS_CODE_LEN, p.getType());

                int secureMode;
                if (p.isEmpty()) {
                    stepCounter = (roundCounter + 59) % 128;
                    roundCounter = (stepCounter + 59) % 128;
                    secureMode = 1;
                } else {
                    roundCounter = (stepCounter + 105) % 128;
                    secureMode = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.SECURE_MODE, secureMode);
                policy.setParamValue (DskppPolicy.PolicyParamType.TOTP_TIME_INTERVAL, p.getLimit());
                policy.setParamValue (DskppPolicy.PolicyParamType.POLICY_LEVEL, p.getOffset());

                int transactionSign;
                if (p.isActive()) {
                    roundCounter = (stepCounter + 53) % 128;
                    transactionSign = 1;
                } else {
                    stepCounter = (roundCounter + 109) % 128;
                    transactionSign = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.TRANSACTION_SIGN, transactionSign);

                int trivialPinAllowed;
                if (p.checkValid()) {
                    stepCounter = (roundCounter + 33) % 128;
                    roundCounter = (stepCounter + 61) % 128;
                    trivialPinAllowed = 1;
                } else {
                    roundCounter = (stepCounter + 73) % 128;
                    trivialPinAllowed = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.TRIVIAL_PIN_ALLOWED, trivialPinAllowed);

                int numericOnlyPinAllowed;
                if (p.checkReady()) {
                    roundCounter = (stepCounter + 45) % 128;
                    numericOnlyPinAllowed = 1;
                } else {
                    roundCounter = (stepCounter + 59) % 128;
                    numericOnlyPinAllowed = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.NUMERIC_ONLY_PIN_ALLOWED, numericOnlyPinAllowed);

                int pinVerificationActive;
                if (p.hasMore()) {
                    roundCounter = (stepCounter + 15) % 128;
                    stepCounter = (roundCounter + 83) % 128;
                    pinVerificationActive = 1;
                } else {
                    stepCounter = (roundCounter + 87) % 128;
                    pinVerificationActive = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.PIN_VERIFICATION_ACTIVE, pinVerificationActive);

                int pinCaching;
                if (p.isDone()) {
                    stepCounter = (roundCounter + 121) % 128;
                    pinCaching = 1;
                } else {
                    roundCounter = (stepCounter + 115) % 128;
                    pinCaching = 0;
                }
                policy.setParamValue (DskppPolicy.PolicyParamType.PIN_CACHING, pinCaching);
                policy.setParamValue (DskppPolicy.PolicyParamType.OTP_COMPLEXITY, p.getFlags());
            } catch (CodedException e) {
                // A CodedException is reported by its code appended to the decoded prefix, without
                // the reflective lookup used for other exceptions.
                Checks.checkArguments (true,
                        toString(127, null, null, "").intern(),
                        toString(127, null, null, "").intern()
                        + e.getCode()
                );
                return null;
            } catch (Exception e) {
                // Any other exception is reported the same way as in parse, using the text from
                // the reflectively called method.
                String tag = toString(127, null, null, "").intern();
                StringBuilder message = new StringBuilder().append(toString(127, null, null, "").intern());
                String detail;
                try {
                    byte zero = 0;
                    detail = (String) Exception.class.getMethod(decodeMethodName(zero, zero, zero), (Class<?>[]) null).invoke(e, (Object[]) null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Checks.checkArguments (true, tag, message.append(detail).toString());
                return null;
            }

            // End check: with roundCounter 0, stepCounter becomes 69, check is 190, which is even,
            // so the policy is returned; an odd check throws NullPointerException instead.
            stepCounter = (roundCounter + 69) % 128;
            int check = stepCounter + 121;
            roundCounter = check % 128;
            if (check % 2 != 0) {
                throw new NullPointerException();
            }
            return policy;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Builds a reflective method name from the key material
    private static String decodeMethodName(byte seed, short offset, byte lengthKey) {
        // With all arguments 0, the name has 8 bytes and starts from 116, using key bytes from
        // index 4 onward; a larger lengthKey shortens it by 3 bytes per unit.
        int length = 8 - lengthKey * 3;
        byte[] key = methodKey;
        int position = offset * 3 + 4;
        int value = seed * 2 + 116;
        byte[] out = new byte[length];
        int count;
        int step;
        // With no key, the first byte is not seeded from value, and the walk starts from position
        // with step equal to length.
        if (key == null) {
            value = position;
            step = length;
            count = 0;
        } else {
            // The first byte is the seed value itself; each later byte is the previous value plus
            // the current key byte plus 2.
            out[0] = (byte) value;
            count = 1;
            if (count == length) {
                return new String(out, 0);
            }
            step = key[position];
        }
        while (true) {
            value = value + step + 2;
            position++;
            out[count++] = (byte) value;
            if (count == length) {
                break;
            }
            step = key[position];
        }
        // The hibyte constructor with 0 maps each byte to a char in the range 0 to 255, so the
        // result does not depend on a charset.
        return new String(out, 0);
    }

    private static void initKeyMaterial() {
        methodKey = new byte[]{};
        methodSeed = 175;
    }

    // Decodes a string by walking its source backwards through the alphabet table
    private static String toString(int offset, int[] codePoints, String charData, String byteData) throws UnsupportedEncodingException {
        // Only one source is decoded. byteData wins while byteMode is set, then charData under
        // charMode, then codePoints. In each branch the source is read from its last element
        // backwards.
        byte[] bytes = byteData != null ? byteData.getBytes("") : null;
        char[] chars = null;
        if (charData != null) {
            chars = charData.toCharArray();
            stepCounter = (roundCounter + 41) % 128;
        }
        char[] table = alphabet;
        int shift = alphabetShift;
        int index = 0;
        if (byteMode) {
            int next = roundCounter + 55;
            stepCounter = next % 128;
            // When roundCounter+55 is even, the loop starts at 1, leaving out[0] as the zero char.
            if (next % 2 == 0) {
                index = 1;
            }
            int length = bytes.length;
            char[] out = new char[length];
            for (; index < length; index++) {
                // Byte values are signed, so adding offset 127 maps -128..127 onto table indices
                // -1..254.
                out[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
            }
            return new String(out);
        }
        if (charMode) {
            int length = chars.length;
            char[] out = new char[length];
            for (; index < length; index++) {
                stepCounter = (roundCounter + 95) % 128;
                out[index] = (char) (table[chars[length - 1 - index] - offset] - shift);
            }
            return new String(out);
        }
        int length = codePoints.length;
        char[] out = new char[length];
        for (; index < length; index++) {
            out[index] = (char) (table[codePoints[length - 1 - index] - offset] - shift);
        }
        return new String(out);
    }

    /**
     * Relies on erasure: the cast to T is unchecked, so the original Throwable is thrown as is,
     * and the RuntimeException return type lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
