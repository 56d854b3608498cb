/*
 * Lazily creates one SqliteStorage on the first getProvider call and returns that same
 * StorageSchema afterwards; the method is synchronized on the class, so concurrent first calls
 * create only one instance.
 */
package util.provider;

import util.storage.SqliteStorage;

public final class ProviderHolder {

    private static StorageSchema provider;

    public static synchronized StorageSchema getProvider() {
        if (provider == null) {
            provider = new SqliteStorage();
        }

        return provider;
    }
}
