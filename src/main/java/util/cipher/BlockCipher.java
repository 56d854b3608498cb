/*
 * Runs AES-CBC with PKCS#5 padding over whole arrays. The key is taken either as a whole array or
 * as an offset/length slice of one, and all four cipher methods funnel into run. IVs are 16 bytes,
 * either all zero or random, and random bytes come from ProviderHolder's provider.
 */
package util.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.crypto3.ProviderHolder;
import util.keystore3.StorageException;

/** AES-CBC (PKCS#5 padding) helper of util.crypto3.SecureKeyStore: block encryption under a key or a key range, IVs and random bytes. */
public final class BlockCipher {

    /**
     * One AES block in bytes, which is also the IV length that CBC requires.
     */
    private static final int BLOCK_SIZE = 16;

    private BlockCipher() {}

    public static byte[] zeroIv() {
        return new byte[BLOCK_SIZE];
    }

    public static byte[] randomIv() throws StorageException {
        return randomBytes(BLOCK_SIZE);
    }

    public static byte[] randomBytes(int length) throws StorageException {
        byte[] bytes = new byte[length];
        // accept fills the array in place; the result holds whatever the provider wrote.
        ProviderHolder.getProvider().accept(bytes);
        return bytes;
    }

    public static byte[] encrypt(byte[] key, byte[] data, byte[] iv) throws StorageException {
        return run(Cipher.ENCRYPT_MODE, key, 0, key.length, data, iv);
    }

    public static byte[] decrypt(byte[] key, byte[] data, byte[] iv) throws StorageException {
        return run(Cipher.DECRYPT_MODE, key, 0, key.length, data, iv);
    }

    public static byte[] encryptRange(byte[] key, int offset, int length, byte[] data, byte[] iv) throws StorageException {
        return run(Cipher.ENCRYPT_MODE, key, offset, length, data, iv);
    }

    public static byte[] decryptRange(byte[] key, int offset, int length, byte[] data, byte[] iv) throws StorageException {
        return run(Cipher.DECRYPT_MODE, key, offset, length, data, iv);
    }

    /**
     * A new Cipher is built on each call, so no cipher state carries across calls. The key slice
     * must be 16, 24 or 32 bytes, and iv must be 16 bytes.
     */
    private static byte[] run(int mode, byte[] key, int offset, int length, byte[] data, byte[] iv) throws StorageException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, offset, length, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new StorageException("AES-CBC failed: " + e.getMessage());
        }
    }
}
