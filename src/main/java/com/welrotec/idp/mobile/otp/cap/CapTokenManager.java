/*
 * Declares provisioning and loading of CAP tokens, implemented by the CapTokenManagerImpl that
 * CapService.getTokenManager() returns, with configurations usually built by
 * EpsConfigurationBuilder. The synchronous createToken and getToken methods return the token or
 * throw. Their type parameter T lets the caller receive the token as a CapToken subtype such as
 * SoftCapToken; the cast is unchecked, so a wrong type fails with ClassCastException at the call
 * site.
 */
package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

import java.util.Set;

/**
 * Creates (provisions) and loads CAP tokens; the custom data must be the one the token was created with.
 */
public interface CapTokenManager extends TokenManager {
  <T extends CapToken> T createToken(String tokenName, ProvisioningConfiguration configuration)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException;

  <T extends CapToken> T createToken(String tokenName, ProvisioningConfiguration configuration,
      DeviceFingerprintTokenPolicy policy)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException;

  /**
   * Asynchronous variant that declares no exceptions: failures reach callback.onError as an
   * IdpException, and success passes the token and a map of extensions to onSuccess.
   */
  void createToken(String tokenName, ProvisioningConfiguration configuration, DeviceFingerprintTokenPolicy policy,
      TokenCreationCallback callback);

  /**
   * Takes no DeviceFingerprintTokenPolicy and reports through the same TokenCreationCallback as
   * the asynchronous createToken.
   */
  void createLowPlatformCouplingToken(String tokenName, ProvisioningConfiguration configuration,
      TokenCreationCallback callback);

  <T extends CapToken> T getToken(String tokenName)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException;

  <T extends CapToken> T getToken(String tokenName, byte[] customData)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException;

  <T extends CapToken> T getTokenWithUserTokenId(int userTokenId)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException;

  <T extends CapToken> T getTokenWithUserTokenId(int userTokenId, byte[] customData)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException;

  /**
   * Returns names as a Set<String> and declares only IdpStorageException, as the inherited
   * getTokenNames does.
   */
  Set<String> listTokenNames() throws IdpStorageException;
}
