/*
 * Declares an encrypted key-value storage, obtained by locator from SecureStorageManager; keys are
 * byte arrays and values SecureByteArray. Besides storage failures, open declares
 * PasswordManagerException and DeviceFingerprintException.
 */
package com.welrotec.idp.mobile.securestorage;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.Set;

/**
 * An encrypted key-value storage: open it, then read, write and delete properties.
 */
public interface PropertyStorage {
  void open() throws PasswordManagerException, DeviceFingerprintException, IdpSecureStorageException;

  void close() throws IdpSecureStorageException;

  boolean isOpen() throws IdpSecureStorageException;

  SecureByteArray readProperty(byte[] key) throws IdpSecureStorageException;

  void writeProperty(byte[] key, SecureByteArray value, boolean zeroValue) throws IdpSecureStorageException;

  boolean hasProperty(byte[] key) throws IdpSecureStorageException;

  void deleteProperty(byte[] key) throws IdpSecureStorageException;

  void deleteAllProperties() throws IdpSecureStorageException;

  /**
   * Arrays in the returned set compare by identity, so contains with a new array of equal bytes is
   * false; match keys with Arrays.equals.
   */
  Set<byte[]> getAllKeys() throws IdpSecureStorageException;
}
