/*
 * Creates Store instances and installs the seed consumer they rely on. open hands the config and
 * name to openStore, which builds the store through a new FingerprintFactory's createProcessor,
 * while initialize passes the SeedConsumer to ProviderHolder.setProvider.
 */
package util.keystore3;

import util.crypto3.FingerprintFactory;
import util.crypto3.ProviderHolder;
import util.sdk.core.seed.SeedConsumer;

public final class StoreFactory {
    private static int lastIndex;
    private static int nextIndex = 1;

    private static Store openStore(Config config, String name) throws StorageException {
        // A fresh FingerprintFactory is created for each call, so no factory state is kept between
        // opens.
        Store store = new FingerprintFactory().createProcessor(config, name);
        int next = StoreFactory.nextIndex + 9;
        StoreFactory.lastIndex = next % 128;
        if ((next % 2) != 0) {
            throw null;
        }

        return store;
    }

    public static Store open(Config config, String name) throws StorageException {
        StoreFactory.lastIndex = (StoreFactory.nextIndex + 101) % 128;
        Store store = StoreFactory.openStore(config, name);
        int current = StoreFactory.nextIndex;
        // (a & b) + (a | b) equals a + b, so next is current + 93.
        int next = (current & 93) + (current | 93);
        StoreFactory.lastIndex = next % 128;
        if ((next % 2) != 0) {
            int unused = 83 / 0;
        }

        return store;
    }

    public static void initialize(SeedConsumer consumer) {
        StoreFactory.nextIndex = (StoreFactory.lastIndex + 43) % 128;
        // The counter update before this call and the one after it do not affect what is passed to
        // setProvider.
        ProviderHolder.setProvider(consumer);
        int current = StoreFactory.lastIndex;
        int next = (current & 107) + (current | 107);
        StoreFactory.nextIndex = next % 128;
        if ((next % 2) == 0) {
            int unused = 59 / 0;
        }
    }
}
