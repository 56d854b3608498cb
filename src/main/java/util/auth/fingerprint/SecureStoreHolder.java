/*
 * Lazily creates and keeps a single BlobStore, synchronized so concurrent first calls share one
 * instance.
 */
package util.auth.fingerprint;

/**
 * SecureStore Singleton
 */
public final class SecureStoreHolder {
    public static synchronized SecureStore getInstance() {
        if (instance == null) {
            instance = new BlobStore();
        }
        return instance;
    }
    private static SecureStore instance;
}
