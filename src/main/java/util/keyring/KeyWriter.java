package util.keyring;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.errors2.NativeCallException;

/**
 * Interface for objects that store a secret key in storage in a protected way.
 * 
 * The store implementation may make use of the device fingerprint or the
 * password manager.
 */
public interface KeyWriter {

	public void write(KeyRecord store, byte[] bytes) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;
}
