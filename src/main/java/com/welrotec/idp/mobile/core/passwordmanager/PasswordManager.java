/*
 * Declares the operations on the password that guards the SDK's storage, reached through
 * IdpCore.getPasswordManager(). Passwords pass as SecureString, and every method declares
 * PasswordManagerException, whose domain is always PASSWORD_MANAGEMENT.
 */
package com.welrotec.idp.mobile.core.passwordmanager;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * The password that protects the SDK's storage: set, change and remove it, and log in and out with it.
 */
public interface PasswordManager {
  void changePassword(SecureString oldPassword, SecureString newPassword) throws PasswordManagerException;

  boolean isLoggedIn() throws PasswordManagerException;

  boolean isMigrationFromSDK2xNeeded() throws PasswordManagerException;

  boolean isPasswordSet() throws PasswordManagerException;

  void login() throws PasswordManagerException;

  void login(SecureString password) throws PasswordManagerException;

  void logout() throws PasswordManagerException;

  /**
   * Takes both the old and the new password; isMigrationFromSDK2xNeeded is the query a caller can
   * make before it.
   */
  void migrateTokenPasswordFromSDK2x(SecureString oldPassword, SecureString newPassword) throws PasswordManagerException;

  void removePassword(SecureString password) throws PasswordManagerException;

  boolean reset() throws PasswordManagerException;

  void setPassword(SecureString password) throws PasswordManagerException;
}
