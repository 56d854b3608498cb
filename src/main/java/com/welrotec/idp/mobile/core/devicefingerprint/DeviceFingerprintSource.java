package com.welrotec.idp.mobile.core.devicefingerprint;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a device fingerprint is made of: the active source types and optional custom data of the app.
 */
public class DeviceFingerprintSource {
  /** The kinds of data a fingerprint can be taken from. */
  public enum Type {
    SERVICE,
    SOFT
  }

  /** The soft fingerprint, without custom data. */
  public static final DeviceFingerprintSource DEFAULT = new DeviceFingerprintSource(null, Type.SOFT);

  private final byte[] customData;
  private final Set<Type> types = EnumSet.noneOf(Type.class);

  public DeviceFingerprintSource(byte[] customData, Type... types) {
    this.customData = customData == null ? null : customData.clone();
    if (types != null) {
      this.types.addAll(Arrays.asList(types));
    }
  }

  public boolean isActive(Type type) throws DeviceFingerprintException {
    return types.contains(type);
  }

  public byte[] getCustomData() {
    return customData == null ? null : customData.clone();
  }
}
