package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Thrown when a token counter has wrapped around.
 *
 * @see IdpException
 */
public class WrappedCounterException extends IdpException {

    // No caller in the tree constructs this exception (it is only caught); the code is left to
    // the thrower.
    public WrappedCounterException(int code, String message) {
        super(IdpResultDomain.IDP, code, message);
    }
}
