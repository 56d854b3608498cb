package util.crypto.provider;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.errors2.NativeCallException;
import util.errors2.StringDecoder;

/** Default key of the secure stores that get no key provider: the SDK's key kept in the KeyVault. */
public final class KeyStore2 {
    private static final KeyStore2 INSTANCE = new KeyStore2();

    private KeyStore2() {}

    public static KeyStore2 getInstance() {
        return INSTANCE;
    }

    public byte[] getKey() throws PasswordManagerException, NativeCallException {
        return StringDecoder.decodeBytes();
    }
}
