package com.welrotec.idp.mobile.core;

import java.util.Locale;

/**
 * Thrown the activation was not possible.
 *
 * @see IdpException
 */
public class ActivationException extends IdpRuntimeException {

    public ActivationException(String message) {
        super(message);
    }

    public ActivationException(Throwable e, String message, Object... args) {
        // Locale.US keeps number formatting the same on every device; the message is a format
        // template, so a stray '%' makes this constructor throw.
        super(String.format(Locale.US, message, args), e);
    }
}
