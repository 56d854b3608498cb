package com.welrotec.idp.mobile.otp;

/**
 * The OTP module; the OTP services (CAP, DS formatting) are created from it.
 */
public class OtpModule {
  private OtpModule() {
  }

  public static OtpModule create() {
    return new OtpModule();
  }
}
