package util.config;

import java.util.Arrays;

/** A symmetric key with its algorithm name; holds its own copy of the key bytes until wiped. */
public final class KeyInfo {

    private final byte[] key;
    private final String algorithm;
    private boolean wiped;

    public KeyInfo(byte[] key, String algorithm) {
        if (key == null || algorithm == null) {
            throw new IllegalArgumentException();
        }
        this.key = key.clone();
        this.algorithm = algorithm;
    }

    public boolean isValid() {
        return !wiped && key.length > 0;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getEncoded() {
        if (wiped) {
            throw new IllegalStateException();
        }
        return key;
    }

    public void wipe() {
        Arrays.fill(key, (byte) 0);
        wiped = true;
    }
}
