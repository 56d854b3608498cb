package com.welrotec.idp.mobile.core;

/**
 * Thrown if hooking is detected.
 *
 * @see IdpRuntimeException
 */
public class IdpHookingException extends IdpRuntimeException {

    public IdpHookingException(String message, Object... args) {
        // The arguments are passed to the parent unchanged; any formatting happens there.
        super(message, args);
    }
}
