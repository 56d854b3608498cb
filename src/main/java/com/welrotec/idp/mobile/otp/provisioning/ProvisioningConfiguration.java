package com.welrotec.idp.mobile.otp.provisioning;

/**
 * How a token is provisioned, by protocol version; built by {@link EpsConfigurationBuilder}.
 */
public abstract class ProvisioningConfiguration {
  protected int version;

  protected ProvisioningConfiguration(int version) {
    this.version = version;
  }

  /** Wipes the secrets this configuration holds. */
  public abstract void wipe();
}
