/*
 * Checks the 16-byte key once and expands it to the 24 bytes the DESede provider takes. Each
 * encrypt or decrypt call then checks the data length and runs through a new Cipher.
 */
package util.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Two-key triple DES (DESede, K1 K2 K1) in ECB mode without padding, over whole 8-byte blocks. */
public class DesCipher {
    public static final int BLOCK_LENGTH = 8;
    public static final int KEY_LENGTH = 16;

    public final byte[] key;

    public DesCipher(byte[] key) {
        if (key == null || key.length != KEY_LENGTH) {
            throw new IllegalArgumentException("DES key must be 16 bytes");
        }
        // The layout is K1 K2 K1: bytes 0-15 are copied as given and bytes 0-7 repeat at 16-23.
        // Later changes to the caller's array do not reach this copy.
        this.key = new byte[24];
        System.arraycopy(key, 0, this.key, 0, 16);
        System.arraycopy(key, 0, this.key, 16, 8);
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    public byte[] run(int mode, byte[] data) {
        // Rejected up front, so the cipher never sees a partial block. For example, 16 bytes pass,
        // while 12 or 0 bytes throw.
        if (data == null || data.length == 0 || data.length % BLOCK_LENGTH != 0) {
            throw new IllegalArgumentException("DES data must be whole 8-byte blocks");
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Provider failures become unchecked, so callers declare no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
