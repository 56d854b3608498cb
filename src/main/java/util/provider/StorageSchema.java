package util.provider;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Map;

/** Store of blob records keyed by a numeric id, each record a map from column name to bytes. */
public interface StorageSchema {

    boolean exists(long clientId) throws IdpStorageException;

    Map<String, byte[]> load(long clientId) throws IdpStorageException;

    void insert(long clientId, Map<String, byte[]> data) throws IdpStorageException;

    void updateRecord(long clientId, Map<String, byte[]> updates) throws IdpStorageException;

    boolean delete(long clientId) throws IdpStorageException;

    // The SQL names are hidden strings that are not in the tree; they are left blank.
    /** Columns of the record table. */
    enum Column {
        ID, PRIMARY, SECONDARY;

        public String columnName() {
            return "";
        }
    }

    /** Tables of the store. */
    enum Table {
        MAIN;

        public String tableName() {
            return "";
        }
    }
}
