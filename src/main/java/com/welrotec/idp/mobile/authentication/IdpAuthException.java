package com.welrotec.idp.mobile.authentication;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * This is the main IDP exception used in authentication handling.
 *
 * @see IdpException
 */
public class IdpAuthException extends IdpException {

    public IdpAuthException(int code, String messageTemplate, Object... messageArgs) {
        // IdpResultDomain has no authentication domain, so the common IDP domain is used.
        super(IdpResultDomain.IDP, code, messageTemplate, messageArgs);
    }

    public IdpAuthException(int code, Throwable cause, String messageTemplate, Object... messageArgs) {
        super(IdpResultDomain.IDP, code, cause, messageTemplate, messageArgs);
    }
}
