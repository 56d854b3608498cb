package com.welrotec.idp.mobile.core.net;

/**
 * TLS settings of the SDK's connections; the default one uses the platform's trust store.
 */
public class TlsConfiguration {
  public TlsConfiguration() {
  }
}
