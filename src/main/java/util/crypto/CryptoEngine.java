/*
 * Encrypts text to a hex string and back under a key stretched from a password and salt, and
 * decrypts streams under a raw key and IV. encrypt draws a fresh IV from the shared SecureRandom,
 * derives the key with PBKDF2, runs aes and prepends the IV. decrypt splits that layout apart and
 * repeats the same steps in reverse. Cipher and read failures are rethrown as CryptoException
 * carrying only the message.
 */
package util.crypto;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import util.a.y.io2.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-256-CBC for the settings files and for values kept under a password (PIN + device id) and a salt. */
public class CryptoEngine {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final int IV_LENGTH = 16;
    /**
     * 32 key bytes select AES-256, and 16 IV bytes are one AES block.
     */
    public static final int KEY_LENGTH = 32;
    public static final int ITERATIONS = 10000;

    /**
     * A single generator shared by every instance and call.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    /** Joins the parts in the order given. */
    public static byte[] combineKeyParts(byte[]... parts) {
        // Two passes: the total length is summed first so the result is allocated once, then each
        // part is copied at a running offset. For example, a 16-byte IV and 32 bytes of ciphertext
        // give 48 bytes with the ciphertext at offset 16. A null part throws NullPointerException.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] combined = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, combined, offset, part.length);
            offset += part.length;
        }
        return combined;
    }

    /** Reads the whole stream and decrypts it with AES-256-CBC (PKCS#5 padding) under key and iv. */
    public InputStream decryptStream(InputStream in, byte[] key, byte[] iv) throws CryptoException {
        try {
            return new ByteArrayInputStream(aes(Cipher.DECRYPT_MODE, key, iv, Streams.readAll(in)));
        } catch (IOException e) {
            // Only read errors are caught here; cipher failures already arrive as CryptoException
            // from aes.
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Gives hex of a random 16-byte IV followed by the AES-256-CBC ciphertext of the UTF-8 text; the
     * key is PBKDF2-HMAC-SHA256(password, UTF-8 salt, 10000 rounds, 32 bytes).
     */
    public String encrypt(String cleartext, String password, String salt) throws CryptoException {
        if (cleartext == null) {
            throw new CryptoException("Nothing to encrypt");
        }
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV per call, so the same text under the same password gives different output
        // each time.
        RANDOM.nextBytes(iv);
        byte[] ciphertext = aes(Cipher.ENCRYPT_MODE, deriveKey(password, salt), iv,
                cleartext.getBytes(StandardCharsets.UTF_8));
        // For example, 5 bytes of text pad to one 16-byte block; with the IV that makes 32 bytes,
        // or 64 hex characters.
        return Hex.toHexString(combineKeyParts(iv, ciphertext));
    }

    /** The inverse of encrypt. */
    public String decrypt(String hexText, String password, String salt) throws CryptoException {
        if (hexText == null) {
            throw new CryptoException("Nothing to decrypt");
        }
        byte[] data;
        try {
            // Surrounding whitespace is tolerated, and runtime decoding errors from Hex.decode
            // become CryptoException.
            data = Hex.decode(hexText.trim());
        } catch (RuntimeException e) {
            throw new CryptoException("Not hex: " + e.getMessage());
        }
        // At least one byte past the IV is required. A length that is not a whole number of blocks
        // still fails later in aes.
        if (data.length <= IV_LENGTH) {
            throw new CryptoException("Ciphertext too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        byte[] ciphertext = new byte[data.length - IV_LENGTH];
        System.arraycopy(data, 0, iv, 0, IV_LENGTH);
        System.arraycopy(data, IV_LENGTH, ciphertext, 0, ciphertext.length);
        byte[] cleartext = aes(Cipher.DECRYPT_MODE, deriveKey(password, salt), iv, ciphertext);
        // A wrong password or salt most often fails on padding in aes. When padding happens to
        // pass, the wrong bytes decode to text with replacement characters.
        return new String(cleartext, StandardCharsets.UTF_8);
    }

    /**
     * The same password and salt always give the same key, which is what lets decrypt rebuild the
     * key encrypt used.
     */
    public static byte[] deriveKey(String password, String salt) throws CryptoException {
        if (password == null || salt == null) {
            throw new CryptoException("Password or salt missing");
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()),
                salt.getBytes(StandardCharsets.UTF_8), ITERATIONS);
        // The generator takes a length in bits, hence 32 times 8 = 256.
        return ((KeyParameter) generator.generateDerivedParameters(KEY_LENGTH * 8)).getKey();
    }

    public static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
