package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * PIN rule: the new PIN must differ from the old one.
 */
public class PinRuleIdentical implements PinRule {
  public PinRuleIdentical() {
  }
}
