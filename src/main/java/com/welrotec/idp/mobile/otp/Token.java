package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;

/**
 * A provisioned token, stored under its name and protected by a PIN.
 */
public interface Token {
  String getName();

  void changePin(PinAuthInput oldPin, PinAuthInput newPin) throws IdpException;
}
