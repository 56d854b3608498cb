/*
 * Computes time-based one-time-password values from a soft OATH time-step setting: when the next
 * time window starts, and the 8-byte big-endian moving counter for a given time. Both public
 * calculators handle NONE themselves first, then turn the step unit into seconds through
 * timeStepSeconds, which rejects NONE. Exception messages, and the text each BigInteger is parsed
 * from, are built with decodeString, which mixes its arguments with the three static fields.
 * checkHashAlgorithm is a separate guard on the hash choice.
 */
package util.idp.otp;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;

import java.math.BigInteger;

import util.device.SecureCodec;
import util.crypto.block.CharMixer;
import util.device.token.CardEngine;

public final class OathTimeCalculator {
    /**
     * These three fields are XORed into every character that decodeString returns.
     */
    private static int cipherInt;
    private static char cipherChar = '\uaa9d';
    private static long cipherLong;

    /**
     * NONE returns Long.MAX_VALUE, so no later window ever starts; otherwise the result is the
     * next window boundary counted from startTime.
     */
    public static long nextWindowStart(long currentTime, SoftOathSettings.OathTimestepType timeStep, int timeWindow, long startTime) {

        if (timeStep == SoftOathSettings.OathTimestepType.NONE) {
            return Long.MAX_VALUE;
        }

        long step = (long) timeWindow * timeStepSeconds(timeStep);

        long relative = currentTime - startTime;

        // Example: MINUTES with window 2 gives step 120; with startTime 100 and currentTime 1000,
        // relative is 900, diff is 7 and the result is 840 + 120 + 100 = 1060.
        long diff = relative / step;

        // start of the next time window
        long result = (step * diff) + (step + startTime);

        return result;
    }

    public static byte[] counterBytes(
            long timeSeconds,
            SoftOathSettings.OathTimestepType step,
            int timeWindow,
            long startTime) {
        if (step == SoftOathSettings.OathTimestepType.NONE)
            return null;

        int timeStepSeconds = timeStepSeconds(step);

        // A zero window would make the divisor below zero.
        if (timeWindow == 0)
            throw new IllegalArgumentException(decodeString("",
                    '\0', "\0\0\0\0", 761731830, "").intern());

        // The elapsed time must not be negative, so startTime has to lie between 0 and
        // timeSeconds.
        if (startTime < 0)
            throw new IllegalArgumentException(decodeString("",
                    '\0', "\0\0\0\0", 761731830, "").intern());
        if (startTime > timeSeconds)
            throw new IllegalArgumentException(decodeString("",
                    '\uba9f', "\0\0\0\0", 0, "").intern());
        // The counter is the whole number of windows elapsed since startTime; for example, 900
        // elapsed seconds with SECONDS and window 30 gives 30.
        BigInteger numerator = new BigInteger(decodeString("", '\uc39f', "\0\0\0\0", -858029651, "").intern() + (timeSeconds - startTime));
        BigInteger denominator = new BigInteger(decodeString("", '\uc39f', "\0\0\0\0", -858029651, "").intern() + timeWindow * timeStepSeconds);

        BigInteger counterValue = numerator.divide(denominator);
        byte[] rawFinal;
        byte[] raw = null;
        try {
            raw = counterValue.toByteArray();
            rawFinal = new byte[8];
            // toByteArray is big-endian and minimal, so copying it to the end of an 8-byte array
            // pads it with leading zeros: 30 becomes 00 00 00 00 00 00 00 1E.
            System.arraycopy(raw, 0, rawFinal, rawFinal.length - raw.length, raw.length);
        } finally {
            // This call sits in finally, so the intermediate array reaches
            // SecureCodec.shuffleBytes even when the copy throws.
            SecureCodec.shuffleBytes(raw);
        }

        return rawFinal;
    }

    /**
     * Any value other than the three units throws, including NONE, which is why both public
     * callers test for NONE first.
     */
    private static int timeStepSeconds(SoftOathSettings.OathTimestepType timeStep) {
        int stepSeconds;
        switch (timeStep) {
            case SECONDS:
                stepSeconds = 1;
                break;
            case MINUTES:
                stepSeconds = 60;
                break;
            case HOURS:
                stepSeconds = 60 * 60;
                break;
            default:
                throw new IllegalArgumentException(decodeString("",
                        '\0', "\0\0\0\0", 0, "").intern());
        }
        return stepSeconds;
    }

    /**
     * The algorithm is limited to SHA256 only when cardEngine.isReady() is true; otherwise any
     * algorithm passes.
     */
    public static void checkHashAlgorithm(CardEngine cardEngine, SoftOathSettings.OathHashAlgorithm algorithm) throws IdpException {
        if (cardEngine.isReady()) {
            if (algorithm != SoftOathSettings.OathHashAlgorithm.SHA256) {
                throw new IllegalArgumentException(decodeString("",
                        '\ua1a9', "\0\0\0\0", -1175239688, "").intern());
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String data, char key, String state, int offset, String seed) {
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] mixLow = seedChars.clone();
        char[] mixHigh = stateChars.clone();
        mixLow[0] = (char) (key ^ mixLow[0]);
        mixHigh[2] += (char) offset;
        int length = dataChars.length;
        char[] decoded = new char[length];
        // For each index, CharMixer.mix is called with both working arrays and i, and the data
        // character is then XORed with mixLow[(i + 3) % 4] and the static fields.
        for (int i = 0; i < length; i++) {
            CharMixer.mix(mixLow, mixHigh, i);
            decoded[i] = (char) (dataChars[i] ^ mixLow[(i + 3) % 4] ^ cipherLong ^ cipherInt ^ cipherChar);
        }
        return new String(decoded);
    }
}
