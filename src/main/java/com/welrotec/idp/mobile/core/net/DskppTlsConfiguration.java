package com.welrotec.idp.mobile.core.net;

/**
 * TLS settings of DSKPP provisioning connections.
 */
public class DskppTlsConfiguration extends TlsConfiguration {
  public DskppTlsConfiguration() {
  }
}
