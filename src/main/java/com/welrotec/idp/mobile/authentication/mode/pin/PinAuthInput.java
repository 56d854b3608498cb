package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthInput;

/**
 * A PIN held in native memory; it can be copied and compared without being read back.
 */
public interface PinAuthInput extends AuthInput {
  /** A copy of this PIN (the SDK's clone()). */
  PinAuthInput clone_2();

  boolean equals(PinAuthInput other);
}
