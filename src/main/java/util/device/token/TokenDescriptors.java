package util.device.token;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.ptr.PointerByReference;

import util.device.MessageTable;
import util.device.token.crypto.BlobStorage;
import util.errors2.NativeCallException;
import util.fingerprint.crypto.DeviceHandle;

/**
 * Opens a stored token by name: its record (card data, secrets, counters) and its key handle.
 */
public final class TokenDescriptors {
    private TokenDescriptors() {
    }

    public static CardEngine engineFor(String tokenName)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        return engineFor(tokenName, null);
    }

    /** The token's record; customData is the token's custom device-fingerprint data, or null. */
    public static CardEngine engineFor(String tokenName, byte[] customData)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        PointerByReference record = new PointerByReference();
        MessageTable.verify(NativeBridge.INSTANCE.openRecord(record, tokenName, customData,
                customData == null ? 0 : customData.length));
        return new BlobStorage(record.getValue());
    }

    /** Removes the named token from the token store. */
    public static void wipe(String tokenName)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        MessageTable.verify(NativeBridge.INSTANCE.removeToken(tokenName));
    }

    public static TokenKeyInfo keyInfoFor(String tokenName)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        return keyInfoFor(tokenName, null);
    }

    /** The token's key handle; customData is the token's custom device-fingerprint data, or null. */
    public static TokenKeyInfo keyInfoFor(String tokenName, byte[] customData)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        PointerByReference key = new PointerByReference();
        MessageTable.verify(NativeBridge.INSTANCE.openKey(key, tokenName, customData,
                customData == null ? 0 : customData.length));
        return new DeviceHandle(key.getValue());
    }
}
