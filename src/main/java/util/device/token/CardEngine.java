/*
 * Declares read access to a token's card data: raw bytes, a prefix, a secret, flag and tag bytes,
 * counters, sizes, a status and a validity check. Most accessors may fail with the storage,
 * password manager, device fingerprint or native call exceptions.
 */
package util.device.token;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.errors2.NativeCallException;

/**
 * A token's card data held in native secure storage (implemented by {@link util.device.token.crypto.BlobStorage}).
 */
public interface CardEngine {
  /**
   * Declares no checked exception, so an implementation must handle storage failures itself or
   * throw unchecked ones.
   */
  byte[] readBytes();

  /**
   * The four declared exceptions appear in a different order on some methods, which has no effect;
   * callers must handle all four.
   */
  int getCount() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  byte[] readPrefix() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  byte readFlagByte() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  int[] readIntArray() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  int getStatus() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  int getRevision() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, NativeCallException;

  byte readTag() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  int getFlags() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  int getCounter() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, NativeCallException;

  int getSize() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException;

  boolean isValid() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, NativeCallException;

  /**
   * Declares only IdpException instead of the four specific exceptions.
   */
  byte[] readSecret() throws IdpException;
}
