/*
 * Declares a store that returns its entries as a set of strings and checks a file path.
 */
package util.storage.api;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Set;

public interface SecureStore {

    Set<String> loadEntries() throws IdpStorageException;
    boolean isValid(String filePath) throws IdpStorageException;

}
