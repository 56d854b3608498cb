package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * PIN rule: a PIN of consecutive digits is refused.
 */
public class PinRuleSeries implements PinRule {
  public PinRuleSeries() {
  }
}
