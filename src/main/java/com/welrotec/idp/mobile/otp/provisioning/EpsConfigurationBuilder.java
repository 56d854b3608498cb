package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.net.URL;

import util.provisioning2.ProvisioningKeyStore;

/**
 * Builds the configuration for provisioning a token from an EPS server ({@link ProvisioningKeyStore}): the
 * registration code, the server's URL and the RSA public key the server is known by.
 */
public class EpsConfigurationBuilder {
  private final SecureString registrationCode;
  private final URL url;
  private final MobileProvisioningProtocol protocol;
  private final String rsaKeyId;
  private final byte[] rsaKeyExponent;
  private final byte[] rsaKeyModulus;
  private TlsConfiguration tlsConfiguration = new TlsConfiguration();

  public EpsConfigurationBuilder(SecureString registrationCode, URL url, MobileProvisioningProtocol protocol,
      String rsaKeyId, byte[] rsaKeyExponent, byte[] rsaKeyModulus) {
    this.registrationCode = registrationCode;
    this.url = url;
    this.protocol = protocol;
    this.rsaKeyId = rsaKeyId;
    this.rsaKeyExponent = rsaKeyExponent;
    this.rsaKeyModulus = rsaKeyModulus;
  }

  public EpsConfigurationBuilder setTlsConfiguration(TlsConfiguration tlsConfiguration) {
    this.tlsConfiguration = tlsConfiguration;
    return this;
  }

  /** No account name is set: the protocol versions up to 3 need none. */
  public ProvisioningConfiguration build() {
    ProvisioningKeyStore configuration = new ProvisioningKeyStore(registrationCode, url, null, protocol.getVersion(),
        rsaKeyId, rsaKeyExponent, rsaKeyModulus);
    configuration.setTlsConfiguration(tlsConfiguration);
    return configuration;
  }
}
