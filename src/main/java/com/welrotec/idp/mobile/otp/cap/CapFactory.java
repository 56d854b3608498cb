/*
 * Creates CAP settings and devices: createSoftCapSettings returns a CapConfig, and
 * createSoftCapDevice casts that back to CapConfig and casts the token to CapTokenImpl before
 * building a CapDeviceImpl.
 */
package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapDevice;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import util.cap.CapConfig;
import util.cap.CapDeviceImpl;
import util.cap.CapTokenImpl;

/**
 * Creates the CAP settings and the CAP device ({@link CapDeviceImpl}) that computes with a token.
 */
public class CapFactory {
  /**
   * Package-private, so callers obtain a factory only through CapService.getFactory().
   */
  CapFactory() {
  }

  public SoftCapSettings createSoftCapSettings() {
    return new CapConfig();
  }

  /**
   * Both arguments must come from this SDK; a token or settings of another implementation fails
   * its cast with ClassCastException.
   */
  public SoftCapDevice createSoftCapDevice(SoftCapToken token, SoftCapSettings settings)
      throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
    return new CapDeviceImpl((CapTokenImpl) token, (CapConfig) settings);
  }
}
