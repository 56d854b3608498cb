/*
 * Lazily builds one SecureStore, a DefaultServiceConfig, on the first getInstance call;
 * synchronization makes racing first calls share it.
 */
package util.sdk.internal.securestore;

public final class SecureStoreHolder {
    private static SecureStore instance;

    public static synchronized SecureStore getInstance() {
        if (instance == null) {
            instance = new util.config.DefaultServiceConfig();
        }
        return instance;
    }
}
