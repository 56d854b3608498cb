package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.encoding.KeyLoader;
import util.pin.PinRules;

/**
 * Creates PIN inputs and sets the rules every new PIN is checked against ({@link PinRules}).
 */
public class PinAuthService {
  /** The rules in force until {@link #setPinValidationRules} replaces them. */
  public static final List<PinRule> DEFAULT_PIN_RULES = Collections.unmodifiableList(Arrays.asList(
      new PinRuleIdentical(), new PinRuleUniform(), new PinRuleSeries(), new PinRulePalindrome()));

  private PinAuthService(AuthenticationModule module) {
  }

  public static PinAuthService create(AuthenticationModule module) {
    return new PinAuthService(module);
  }

  /** Copies the PIN into native memory ({@link util.pin.PinAuthenticator}). */
  public PinAuthInput createAuthInput(String pin) {
    return new KeyLoader().createFromName(pin);
  }

  /** Replaces the rules for every later PIN change; they apply process-wide. */
  public static void setPinValidationRules(List<PinRule> rules) {
    PinRules.setRules(rules);
  }
}
