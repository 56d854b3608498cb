package util.sdk.internal.securestore;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.IOException;
import java.util.Set;

import util.errors2.NativeCallException;

/**
 * Secure store of byte entries by key.
 */
public interface SecureStore {
    /**
     * Wipe the secure store.
     */
    void wipe() throws IOException, NativeCallException;

    /**
     * List all the keys within the store.
     */
    Set<String> listKeys() throws IOException;

    /**
     * Unlock the store with the password provided.
     */
    void unlock(SecureString password);

    /**
     * Check if the store is locked.
     */
    boolean isLocked() throws IOException;

    /**
     * Lock the store.
     */
    void lock() throws IOException;

    /**
     * Read the entry for a given key.
     */
    byte[] readEntry(String key) throws IOException;
}
