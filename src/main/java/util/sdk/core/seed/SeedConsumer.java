package util.sdk.core.seed;

import util.keystore3.StorageException;

/**
 * Source of seed material for the secure stores: fills a buffer in place with random bytes.
 */
public interface SeedConsumer {
    void accept(byte[] buf) throws StorageException;
}
