package util.keystore3;

/**
 * Kind of store util.crypto3.FingerprintFactory creates: plain, channel-key or cipher-key backed.
 */
public enum Config {
    TEXT,
    CHANNEL,
    CIPHER
}
