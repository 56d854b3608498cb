package util.entropy;

import util.cipher2.AesCipher;
import util.config.KeyInfo;

/** Base of the SDK's block ciphers: encrypts and decrypts with a KeyInfo and an IV; create picks the implementation by mode. */
public abstract class CipherTransform {

    public abstract byte[] encrypt(KeyInfo key, byte[] input, byte[] iv);

    public abstract byte[] decrypt(KeyInfo key, byte[] input, byte[] iv);

    public abstract int getBlockSize();

    // AesCipher accepts mode 3 (AES-CBC, 16-byte IV) and 5 (12-byte IV) and rejects any other mode.
    public static CipherTransform create(int mode) {
        return new AesCipher(mode);
    }
}
