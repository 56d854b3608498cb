/*
 * Keeps the process-wide list of PIN rules, seeded in the static initializer from
 * PinAuthService.DEFAULT_PIN_RULES. setRules rejects null and then replaces the list's contents in
 * place. getRules returns a new ArrayList, so adding to or removing from the returned list leaves
 * the stored one unchanged. decodeMessage turns an encoded string into error text using the static
 * cipher key.
 */
package util.pin;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;

import java.util.ArrayList;
import java.util.List;

import util.crypto.block.CharCipher;

public class PinRules {

    private static int flowCounter = 1;
    private static long cipherKey;
    /**
     * The reference is final, but the contents are replaced through clear and addAll.
     */
    protected static final List<PinRule> pinRules;
    private static int flowState;

    // Decodes a string with the cipher key.
    private static String decodeMessage(String encoded) {
        Object source = encoded;
        if (encoded != null) {
            source = encoded.toCharArray();
            flowState = (flowCounter + 119) % 128;
        }
        char[] input = (char[]) source;
        // After permutation, the first four characters act as a header used for XOR and are
        // dropped from the output.
        char[] chars = CharCipher.permute(cipherKey, input);
        int index = 4;
        while (index < chars.length) {
            int step = flowCounter + 73;
            flowState = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (int) ((chars[index] | chars[index << 4]) * ((index >>> 4) % cipherKey));
                index += 56;
                continue;
            }
            // XORs each character from index 4 on with header character index % 4 and with (index
            // - 4) times the key, truncated to a char.
            chars[index] = (char) (int) (chars[index] ^ chars[index % 4] ^ (index - 4) * cipherKey);
            index++;
        }
        return new String(chars, 4, chars.length - 4);
    }

    public static void setRules(List<PinRule> rules) {
        int current = flowCounter;
        int overlap = current & 0x1b;
        // Reduces to flowCounter + 0x1b; with flowCounter 1 the step is 28, which is even, so the
        // method goes on.
        int step = ((current ^ 0x1b | overlap) << 1) - ((current | 0x1b) & ~overlap);
        flowState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        if (rules == null) {
            throw new IllegalArgumentException(decodeMessage("")
                    .intern());
        }
        List<PinRule> target = pinRules;
        target.clear();
        target.addAll(rules);
        int after = flowCounter;
        int common = after & 0x69;
        int merged = after ^ 0x69 | common;
        flowState = ((common ^ merged) + ((merged & common) << 1)) % 128;
    }

    public static List<PinRule> getRules() {
        ArrayList list = new ArrayList<>(pinRules);
        // With flowCounter 1 the step is 2, which is even, so the copy is returned.
        int step = flowCounter + 1;
        flowState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return list;
    }

    public static void initCipherKey() {
        cipherKey = -3130480569974094599L;
    }

    static {
        initCipherKey();
        pinRules = new ArrayList<>(PinAuthService.DEFAULT_PIN_RULES);
        // -2 - ~x equals x - 1, so flowState becomes flowCounter + 7, which is 8 at class load.
        flowState = (-2 - ~(flowCounter + 8)) % 128;
    }
}
