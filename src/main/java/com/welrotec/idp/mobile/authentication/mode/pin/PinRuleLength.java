package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * PIN rule: the PIN's length must lie between a minimum and a maximum.
 */
public class PinRuleLength implements PinRule {
  private final int minimumLength;
  private final int maximumLength;

  public PinRuleLength(int minimumLength, int maximumLength) {
    this.minimumLength = minimumLength;
    this.maximumLength = maximumLength;
  }

  public int getMinimumLength() {
    return minimumLength;
  }

  public int getMaximumLength() {
    return maximumLength;
  }
}
