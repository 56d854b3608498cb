package com.welrotec.idp.mobile.securestorage;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

/**
 * Creates, finds and destroys the encrypted property storages, each under its own locator.
 */
public interface SecureStorageManager {
  PropertyStorage getPropertyStorage(String locator) throws IdpSecureStorageException;

  PropertyStorage getPropertyStorage(String locator, DeviceFingerprintSource fingerprintSource)
      throws IdpSecureStorageException;

  boolean hasPropertyStorage(String locator) throws IdpSecureStorageException;

  void destroyPropertyStorage(String locator) throws IdpSecureStorageException;
}
