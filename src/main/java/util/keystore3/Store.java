/*
 * Contract for a store keyed and valued by byte arrays, with an open/commit/close lifecycle driven
 * by Options; every operation reports failure through the checked StorageException.
 */
package util.keystore3;

import java.util.ArrayList;

public interface Store {
    boolean isReady() throws StorageException;

    void clear() throws StorageException;

    void close() throws StorageException;

    void open(Options options) throws StorageException;

    void commit() throws StorageException;

    void put(byte[] key, byte[] value) throws StorageException;

    byte[] get(byte[] key) throws StorageException;

    ArrayList<byte[]> getAll() throws StorageException;

    void putRange(byte[] key, byte[] value, int offset, int length) throws StorageException;

    boolean contains(byte[] key, byte[] value) throws StorageException;

    void delete(byte[] key) throws StorageException;

    boolean isEmpty() throws StorageException;
}
