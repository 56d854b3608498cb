package util.sdk.core.cipher;

/**
 * Pseudo-random function of the PBKDF2-style key derivation in util.codec4.CipherHelper.
 */
public enum BlockCipher {
    DEFAULT("HmacSHA256", 32);

    private final String algorithm;
    private final int outputLength;

    BlockCipher(String algorithm, int outputLength) {
        this.algorithm = algorithm;
        this.outputLength = outputLength;
    }

    /** Name of the javax.crypto MAC algorithm. */
    public String getAlgorithm() {
        return algorithm;
    }

    /** Length of one MAC output in bytes. */
    public int getOutputLength() {
        return outputLength;
    }
}
