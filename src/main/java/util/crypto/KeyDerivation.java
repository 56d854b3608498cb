package util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** Derives the 16-byte triple-DES key that protects the wrapped secret from a PIN-based secret. */
public class KeyDerivation {

    /** The first 16 bytes of SHA-256 of the secret. */
    public static byte[] deriveDefaultKey(byte[] secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret);
            byte[] key = Arrays.copyOf(digest, DesCipher.KEY_LENGTH);
            Arrays.fill(digest, (byte) 0);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
