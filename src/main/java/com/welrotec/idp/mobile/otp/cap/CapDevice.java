/*
 * Declares CAP one-time password computation: each getOtp method takes the user's AuthInput and
 * returns the password as a SecureString, and CapFactory.createSoftCapDevice supplies the
 * implementation.
 */
package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Currency;
import java.util.List;

/**
 * Computes CAP one-time passwords with a token in modes 1, 2, 2 TDS and 3.
 */
public interface CapDevice {
  SecureString getOtpMode1(AuthInput authInput, SecureString amount, SecureString challenge, Currency currency)
      throws IdpException;

  SecureString getOtpMode2(AuthInput authInput) throws IdpException;

  SecureString getOtpMode2Tds(AuthInput authInput, List<SecureString> dataToSign) throws IdpException;

  SecureString getOtpMode3(AuthInput authInput, SecureString challenge) throws IdpException;

  /**
   * Lets a caller learn before calling getOtpMode1 whether its amount and currency arguments are
   * needed.
   */
  boolean isMode1AmountRequired();

  boolean isMode1CurrencyRequired();
}
