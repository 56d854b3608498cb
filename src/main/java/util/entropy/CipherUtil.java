package util.entropy;

import java.util.Arrays;

/** Pads data to a whole number of cipher blocks before encryption and cuts it back to its length after decryption. */
public final class CipherUtil {

    /** Padding scheme. */
    public enum CipherAlgorithm {
        DEFAULT
    }

    private CipherUtil() {
    }

    // PKCS#7: adds 1..blockSize bytes, each holding the number of bytes added.
    public static byte[] encrypt(CipherAlgorithm algorithm, byte[] data, int blockSize) {
        if (algorithm == null || data == null || blockSize <= 0 || blockSize > 255) {
            throw new IllegalArgumentException();
        }
        int pad = blockSize - data.length % blockSize;
        byte[] padded = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(padded, data.length, padded.length, (byte) pad);
        return padded;
    }

    // Returns the first length bytes; the padding is dropped.
    public static byte[] decrypt(CipherAlgorithm algorithm, byte[] padded, int length) {
        if (algorithm == null || padded == null || length < 0 || length > padded.length) {
            throw new IllegalArgumentException();
        }
        return Arrays.copyOf(padded, length);
    }

    // The length of data of the given length once padded: with pad, as encrypt pads; without, rounded up to whole blocks.
    public static int decodeByteIndex(boolean pad, int length, int blockSize) {
        if (pad) {
            return length + blockSize - length % blockSize;
        }
        return (length + blockSize - 1) / blockSize * blockSize;
    }
}
