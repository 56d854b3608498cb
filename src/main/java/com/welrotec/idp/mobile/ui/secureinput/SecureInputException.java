package com.welrotec.idp.mobile.ui.secureinput;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/**
 * Thrown when the secure input (PIN pad) cannot be configured or built.
 *
 * @see IdpRuntimeException
 */
public class SecureInputException extends IdpRuntimeException {

    public SecureInputException(String message) {
        super(message);
    }

    public SecureInputException(Throwable cause, String message) {
        super(message, cause);
    }
}
