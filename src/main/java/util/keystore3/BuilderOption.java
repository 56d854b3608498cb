package util.keystore3;

/**
 * Strength of the password-based key derivation of a store (iteration count chosen in util.crypto3.SecureKeyStore).
 */
public enum BuilderOption {
    LOW,
    MEDIUM,
    HIGH
}
