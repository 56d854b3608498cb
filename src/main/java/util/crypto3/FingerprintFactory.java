/*
 * Builds a Store implementation chosen by a Config value from an options string. It also decodes
 * the message for the exception thrown on bad input. decodeString copies a slice of a static
 * character table. It then optionally unfolds the slice with per-position bits, rotates it,
 * reverses it and subtracts a shift, in that order.
 */
package util.crypto3;

import java.nio.charset.StandardCharsets;

import util.keystore3.Config;
import util.keystore3.StorageException;
import util.keystore3.Store;

public class FingerprintFactory {

    /**
     * Every message decoded by decodeString starts as a copy of a range of this table.
     */
    private static char[] encodedChars = {};

    public Store createProcessor(Config configType, String options) throws StorageException {
        if (configType == null || options == null || options.length() == 0) {
            // A null config, or null or empty options, fails with code 10310 before any Store is
            // built.
            throw new StorageException(decodeString(new int[]{}, "", false).intern(), 10310);
        }

        if (configType == Config.TEXT) {
            return new TextDecoder(options);
        } else if (configType == Config.CHANNEL) {
            return new SecureChannel(options);
        } else if (configType == Config.CIPHER) {
            return new CipherProvider(options);
        }
        // Any other Config value yields null, so callers must check the result.
        return null;
    }

    private static String decodeString(int[] params, String cipherData, boolean reverseOutput) {
        byte[] cipherBytes = null;
        if (cipherData != null) {
            cipherBytes = cipherData.getBytes(StandardCharsets.ISO_8859_1);
        }

        // params needs at least four entries: table start, length, shift and rotation steps.
        int startIndex = params[0];
        int length = params[1];
        int shift = params[2];
        int steps = params[3];
        char[] sourceChars = encodedChars;

        char[] decoded = new char[length];
        System.arraycopy(sourceChars, startIndex, decoded, 0, length);

        // When cipherData is given it must supply at least length bytes, and only a byte equal to
        // 1 counts as a set bit.
        if (cipherBytes != null) {
            char[] temp = new char[length];
            char prev = 0;
            for (int i = 0; i < length; i++) {
                if (cipherBytes[i] == 1) {
                    // Each output is twice the input plus the bit minus the previous output:
                    // inputs 3,4 with bits 1,0 give 7, then 8-7=1.
                    temp[i] = (char) ((decoded[i] * 2) + 1 - prev);
                } else {
                    temp[i] = (char) ((decoded[i] * 2) - prev);
                }
                prev = temp[i];
            }
            decoded = temp;
        }

        if (steps > 0) {
            char[] temp = new char[length];
            System.arraycopy(decoded, 0, temp, 0, length);
            // Rotates left by steps: with length 5 and steps 2, abcde becomes cdeab.
            int splitIndex = length - steps;
            System.arraycopy(temp, 0, decoded, splitIndex, steps);
            System.arraycopy(temp, steps, decoded, 0, splitIndex);
        }

        if (reverseOutput) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = decoded[(length - i) - 1];
            }
            decoded = reversed;
        }

        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                decoded[i] = (char) (decoded[i] - shift);
            }
        }

        return new String(decoded);
    }
}
