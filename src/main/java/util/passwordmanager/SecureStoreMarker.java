package util.passwordmanager;

/**
 * Marker interface.
 */
public interface SecureStoreMarker {
    // Marker-only contract.
}
