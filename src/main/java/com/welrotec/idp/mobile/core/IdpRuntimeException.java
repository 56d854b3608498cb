package com.welrotec.idp.mobile.core;

import java.util.Locale;

/**
 * This exception is the main unchecked IDP exception used in general IDP processes.
 *
 * @see IdpException
 */
public class IdpRuntimeException extends RuntimeException {

    public IdpRuntimeException() {
        super();
    }

    public IdpRuntimeException(String message) {
        super(message);
    }

    public IdpRuntimeException(String messageTemplate, Object... messageArgs) {
        // As in IdpException: a null template gives an empty message; Locale.US keeps formatting
        // independent of the device locale.
        super(messageTemplate == null ? "" : String.format(Locale.US, messageTemplate, messageArgs));
    }

    public IdpRuntimeException(Throwable cause, String messageTemplate, Object... messageArgs) {
        super(messageTemplate == null ? "" : String.format(Locale.US, messageTemplate, messageArgs), cause);
    }

    public IdpRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
