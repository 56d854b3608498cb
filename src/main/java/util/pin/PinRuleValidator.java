/*
 * Validates PIN authenticators against a configurable list of rules by passing their native key
 * pointers to NativeBridge checks. checkRules first requires both key pointers to be non-null and
 * well formed. It then walks the rules in list order, maps each known rule type to one native
 * check, and throws a PinRuleException carrying the first rule that fails. decryptString turns
 * stored strings into exception text. The static counters flowState and flowCounter are read and
 * rewritten by both methods and are shared by every instance.
 */
package util.pin;

import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleIdentical;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleLength;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRulePalindrome;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleSeries;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleUniform;
import com.sun.jna.Pointer;

import java.util.Iterator;
import java.util.List;

import util.crypto.block.CharMixer;
import util.device.SecureCodec;

/**
 * Validates a PIN against a list of rules.
 */

public class PinRuleValidator {

    /**
     * Held by reference, not copied, so changes the caller makes to the list after construction
     * show up in later checkRules calls; the list order decides which broken rule is reported.
     */
    private List<PinRule> rules;

    public PinRuleValidator(List<PinRule> rules) {
        // precondition
        SecureCodec.requireAllNotNull(rules);
        this.rules = rules;
    }


    // counters that drive the opaque branch checks
    private static int flowState = 1;
    /**
     * Both counters are static, so every validator and every call reads and updates the same two
     * values.
     */
    private static int flowCounter = 0;
    // constants mixed into every decoded character
    private static char keyChar = '\uc478';
    private static int keyInt = 0;
    private static long keyLong = 0x0L;

    /**
     * Decodes an obfuscated string.
     */

    private static String decryptString(int offset, char salt, String ivArg, String keyArg, String encryptedData) {
        int step = flowCounter + 83;
        flowState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        char[] encryptedChars = encryptedData != null ? encryptedData.toCharArray() : null;

        char[] keyChars = null;
        if (keyArg != null) {
            int keyStep = flowState + 27;
            flowCounter = keyStep % 128;
            if (keyStep % 2 != 0) {
                keyChars = keyArg.toCharArray();
                int trap = 16 / 0;
            } else {
                keyChars = keyArg.toCharArray();
            }
        }

        char[] ivChars = null;
        if (ivArg != null) {
            int ivStep = flowCounter + 19;
            flowState = ivStep % 128;
            if (ivStep % 2 == 0) {
                ivChars = ivArg.toCharArray();
                int trap = 34 / 0;
            } else {
                ivChars = ivArg.toCharArray();
            }
        }

        // ---------------------------------------------------
        // Adjust key material based on salt
        // ---------------------------------------------------
        char[] adjustedKey = keyChars.clone();
        // The salt and offset adjustments below and CharMixer.mix all work on these copies, so
        // keyChars and ivChars keep the values read from the arguments.
        char[] adjustedIV = ivChars.clone();

        adjustedKey[0] = (char) (salt ^ adjustedKey[0]);
        // add an offset to IV
        adjustedIV[2] = (char) (adjustedIV[2] + offset);

        // ---------------------------------------------------
        // Build decrypted output buffer
        // ---------------------------------------------------
        char[] decryptedBuffer = new char[encryptedChars.length];

        // Each output character is the input character XORed with one key slot chosen by (idx + 3)
        // % 4, read after CharMixer.mix has run for that index; idx 0 uses slot 3, idx 1 slot 0
        // and idx 5 slot 0 again, so the key copy needs at least four characters.
        for (int idx = 0; idx < encryptedChars.length; idx++) {
            CharMixer.mix(adjustedKey, adjustedIV, idx);
            decryptedBuffer[idx] = (char) (encryptedChars[idx] ^ adjustedKey[(idx + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        String result = new String(decryptedBuffer);
        int endStep = flowCounter + 85;
        flowState = endStep % 128;
        if (endStep % 2 == 0) {
            int trap = 28 / 0;
        }
        return result;
    }

    /**
     * Checks the rules against pin2; the identical rule compares pin1 with pin2.
     *
     * @throws PinRuleException if a rule is broken
     */
    public void checkRules(PinAuthenticator pin1, PinAuthenticator pin2) throws PinRuleException {
        flowState = ((flowCounter & 73) - ~-(-(flowCounter | 73)) - 1) % 128;
        // preconditions
        SecureCodec.requireAllNotNull(pin1);
        SecureCodec.requireAllNotNull(pin2);

        // get their pointers
        Pointer p1 = pin1.getKeyPointer();
        Pointer p2 = pin2.getKeyPointer();

        SecureCodec.requireAllNotNull(p1);
        SecureCodec.requireAllNotNull(p2);
        // isWellFormed returns false when its native read throws IOException, so a failing native
        // call also lands here with IllegalArgumentException before any rule is looked at.
        if (!NativeBridge.INSTANCE.isWellFormed(p1)) throw new IllegalArgumentException(decryptString(13704524, '\ue194', "\0\0\0\0", "", "").intern());
        if (!NativeBridge.INSTANCE.isWellFormed(p2)) throw new IllegalArgumentException(decryptString(13704524, '\ue194', "\0\0\0\0", "", "").intern());

        // check each rule
        Iterator<PinRule> iterator = rules.iterator();

        flowState = ((flowCounter ^ 121) + ((flowCounter & 121) << 1)) % 128;
        // Rules run in list order, and the first broken rule ends the loop by throwing, so later
        // rules go unchecked; a rule of any type not matched below is skipped without a check.
        while (iterator.hasNext()) {
            flowState = (flowCounter + 91) % 128;
            PinRule rule = iterator.next();

            // Only this rule reads the first PIN, comparing p1 with p2; every other rule inspects
            // p2 alone.
            if (rule instanceof PinRuleIdentical) {
                int identicalStep = (flowState ^ 85) + ((flowState & 85) << 1);
                flowCounter = identicalStep % 128;
                if (identicalStep % 2 != 0) {
                    NativeBridge.INSTANCE.isIdentical(p1, p2);
                    throw null;
                }
                if (NativeBridge.INSTANCE.isIdentical(p1, p2)) {
                    throw new PinRuleException(rule);
                }
            } else if (rule instanceof PinRuleUniform) {
                int uniformStep = flowCounter + 115;
                flowState = uniformStep % 128;
                if (uniformStep % 2 == 0) {
                    NativeBridge.INSTANCE.isUniform(p2);
                    throw null;
                }
                // NativeBridge turns a native IOException into false here and in the identical,
                // palindrome, length and series checks, so a failed native call counts as the rule
                // being kept.
                if (NativeBridge.INSTANCE.isUniform(p2)) {
                    throw new PinRuleException(rule);
                }
            } else if (rule instanceof PinRulePalindrome) {
                int palindromeStep = (flowState ^ 107) + ((flowState & 107) << 1);
                flowCounter = palindromeStep % 128;
                if (palindromeStep % 2 != 0) {
                    NativeBridge.INSTANCE.isPalindrome(p2);
                    throw null;
                }
                if (NativeBridge.INSTANCE.isPalindrome(p2)) {
                    throw new PinRuleException(rule);
                }
            } else if (rule instanceof PinRuleLength) {
                flowCounter = (flowState + 65) % 128;
                PinRuleLength lengthRule = (PinRuleLength) rule;
                // The rule's minimum and maximum lengths go to native code together with the
                // pointer; a true result means the length falls outside those bounds and the rule
                // is broken.
                if (NativeBridge.INSTANCE.isLengthInvalid(p2, lengthRule.getMinimumLength(), lengthRule.getMaximumLength())) {
                    throw new PinRuleException(rule);
                }
                flowState = (flowCounter + 21) % 128;
            } else if (rule instanceof PinRuleSeries) {
                int seriesStep = flowCounter + 23;
                flowState = seriesStep % 128;
                if (seriesStep % 2 == 0) {
                    boolean series = NativeBridge.INSTANCE.isSeries(p2);
                    int trap = 1 / 0;
                    if (series) {
                        throw new PinRuleException(rule);
                    }
                } else if (NativeBridge.INSTANCE.isSeries(p2)) {
                    throw new PinRuleException(rule);
                }
            }
            flowState = ((flowCounter | 126) * 2 - (flowCounter ^ 126) - 1) % 128;
        }
        flowCounter = (((flowState & 121) - ~-(-(flowState | 121)) - 1)) % 128;
    }
}
