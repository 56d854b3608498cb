package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * PIN rule: a PIN that reads the same backwards is refused.
 */
public class PinRulePalindrome implements PinRule {
  public PinRulePalindrome() {
  }
}
