/*
 * Thin subclass that forwards id, filename and password unchanged to SecretKeyStore and exposes
 * the result as a ReadOnlySecureStore.
 */
package util.config;

import util.sdk.internal.securestore.ReadOnlySecureStore;

public class ServiceConfig extends SecretKeyStore implements ReadOnlySecureStore {


    public ServiceConfig(String id,
                         String filename,
                         String password) {
        super(id, filename, password);
    }
}
