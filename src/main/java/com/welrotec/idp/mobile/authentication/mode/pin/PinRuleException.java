package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.core.IdpResultCode;

/**
 * Thrown when a PIN breaks one of the configured {@link PinRule}s.
 *
 * @see IdpAuthException
 */
public class PinRuleException extends IdpAuthException {

    public PinRuleException(PinRule rule) {
        super(IdpResultCode.TOKEN_PIN_RULE_ERROR, "PIN rule violated: %s", rule);
    }
}
