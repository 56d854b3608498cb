package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.otp.OtpModule;

import util.a.y.tokencallback.CapTokenManagerImpl;

/**
 * The CAP service: its token manager ({@link CapTokenManagerImpl}) and its factory of CAP devices.
 */
public class CapService {

  private CapService(OtpModule module) {
  }

  public static CapService create(OtpModule module) {
    return new CapService(module);
  }

  public CapTokenManager getTokenManager() {
    return new CapTokenManagerImpl();
  }

  public CapFactory getFactory() {
    return new CapFactory();
  }
}
