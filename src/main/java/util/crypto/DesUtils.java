package util.crypto;

import java.util.Arrays;

/**
 * Triple-DES steps of the MOTP: unlocking the wrapped secret, the per-ATC session key (EMV-style
 * session key derivation with the challenge as unpredictable number) and the decimal OTP.
 */
public class DesUtils {

    public static void wipe(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }

    /** Encrypts each 8-byte half of the 16-byte key with the key derived from the secret. */
    public static byte[] encryptKeyHalves(byte[] key, byte[] secret) {
        byte[] defaultKey = KeyDerivation.deriveDefaultKey(secret);
        try {
            return new DesCipher(defaultKey).encrypt(key);
        } finally {
            wipe(defaultKey);
        }
    }

    /**
     * The 16-byte session key for this ATC and challenge: left = E(ATC || F0 || 00 || UN), right =
     * E(ATC || 0F || 00 || UN), where ATC is two bytes and UN the 8-digit challenge packed as BCD.
     */
    public static byte[] encryptDiversified(byte[] key, int atc, String challenge) {
        byte[] un = packDigits(challenge);
        byte[] left = new byte[8];
        left[0] = (byte) (atc >> 8);
        left[1] = (byte) atc;
        left[2] = (byte) 0xF0;
        System.arraycopy(un, 0, left, 4, 4);
        byte[] right = left.clone();
        right[2] = (byte) 0x0F;
        DesCipher cipher = new DesCipher(key);
        byte[] sessionKey = new byte[16];
        System.arraycopy(cipher.encrypt(left), 0, sessionKey, 0, 8);
        System.arraycopy(cipher.encrypt(right), 0, sessionKey, 8, 8);
        return sessionKey;
    }

    /**
     * Encrypts ATC || UN || 00 00 under the session key and decimalizes the result: first the
     * nibbles 0-9 in order, then the nibbles A-F minus 10, until length digits are taken.
     */
    public static String extractDigits(byte[] sessionKey, String challenge, int atc, int length) throws CryptoException {
        if (length < 1 || length > 16) {
            throw new CryptoException("Invalid OTP length: " + length);
        }
        byte[] block = new byte[8];
        block[0] = (byte) (atc >> 8);
        block[1] = (byte) atc;
        byte[] cryptogram;
        try {
            System.arraycopy(packDigits(challenge), 0, block, 2, 4);
            cryptogram = new DesCipher(sessionKey).encrypt(block);
        } catch (RuntimeException e) {
            throw new CryptoException(e.getMessage());
        }
        StringBuilder digits = new StringBuilder(length);
        for (int pass = 0; pass < 2 && digits.length() < length; pass++) {
            for (int i = 0; i < 16 && digits.length() < length; i++) {
                int b = cryptogram[i / 2] & 0xff;
                int value = i % 2 == 0 ? b >> 4 : b & 0x0f;
                if (pass == 0 && value <= 9) {
                    digits.append((char) ('0' + value));
                } else if (pass == 1 && value > 9) {
                    digits.append((char) ('0' + value - 10));
                }
            }
        }
        wipe(cryptogram);
        return digits.toString();
    }

    /** Packs an 8-digit string into 4 BCD bytes. */
    public static byte[] packDigits(String digits) {
        if (digits == null || digits.length() != 8) {
            throw new IllegalArgumentException("Challenge must be 8 digits");
        }
        byte[] packed = new byte[4];
        for (int i = 0; i < 8; i++) {
            int value = Character.digit(digits.charAt(i), 10);
            if (value < 0) {
                throw new IllegalArgumentException("Challenge must be 8 digits");
            }
            packed[i / 2] |= (byte) (i % 2 == 0 ? value << 4 : value);
        }
        return packed;
    }
}
