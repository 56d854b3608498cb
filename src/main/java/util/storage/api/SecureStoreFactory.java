/*
 * Hands out one shared SecureStore and creates the implementation lazily on the first request. The
 * method is synchronized, so concurrent first calls still create only one instance.
 */
package util.storage.api;

import util.storage.impl.SecureStoreImpl;

public final class SecureStoreFactory {

    private static SecureStore instance;

    public synchronized static SecureStore getInstance() {
        if (instance == null) {
            instance = new SecureStoreImpl();
        }
        return instance;
    }
}
