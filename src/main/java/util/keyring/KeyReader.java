package util.keyring;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.errors2.NativeCallException;

/**
 * Interface for objects that restore a protected secret key from storage.
 * 
 * The restore implementation may make use of the device fingerprint or the
 * password manager.
 */
public interface KeyReader {
	public byte[] read(KeyRecord store) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;
}
