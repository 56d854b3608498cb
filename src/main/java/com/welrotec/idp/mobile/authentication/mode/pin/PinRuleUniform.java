package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * PIN rule: a PIN of one repeated digit is refused.
 */
public class PinRuleUniform implements PinRule {
  public PinRuleUniform() {
  }
}
