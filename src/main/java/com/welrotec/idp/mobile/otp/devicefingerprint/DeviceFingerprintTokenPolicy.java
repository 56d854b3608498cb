package com.welrotec.idp.mobile.otp.devicefingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

/**
 * Binds a token to the device: the fingerprint source, and whether a changed fingerprint makes the token fail.
 */
public class DeviceFingerprintTokenPolicy {
  /** The default source ({@link DeviceFingerprintSource#DEFAULT}), failing if the fingerprint changed. */
  public static final DeviceFingerprintTokenPolicy DEFAULT =
      new DeviceFingerprintTokenPolicy(true, DeviceFingerprintSource.DEFAULT);

  private final boolean failIfInvalid;
  private final DeviceFingerprintSource deviceFingerprintSource;

  public DeviceFingerprintTokenPolicy(boolean failIfInvalid, DeviceFingerprintSource deviceFingerprintSource) {
    if (deviceFingerprintSource == null) {
      throw new IllegalArgumentException("deviceFingerprintSource is null");
    }
    this.failIfInvalid = failIfInvalid;
    this.deviceFingerprintSource = deviceFingerprintSource;
  }

  public boolean isFailIfInvalid() {
    return failIfInvalid;
  }

  public DeviceFingerprintSource getDeviceFingerprintSource() {
    return deviceFingerprintSource;
  }
}
