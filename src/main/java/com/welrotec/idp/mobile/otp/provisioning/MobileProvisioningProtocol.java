/*
 * Each constant carries the number that getVersion returns, which EpsConfigurationBuilder.build
 * passes to ProvisioningKeyStore.
 */
package com.welrotec.idp.mobile.otp.provisioning;

/**
 * The versions of the mobile provisioning protocol.
 */
public enum MobileProvisioningProtocol {
  PROVISIONING_PROTOCOL_V1(1),
  PROVISIONING_PROTOCOL_V2(2),
  PROVISIONING_PROTOCOL_V3(3),
  /**
   * No constant carries version 4.
   */
  PROVISIONING_PROTOCOL_V5(5);

  private final int version;

  MobileProvisioningProtocol(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }
}
