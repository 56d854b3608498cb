package com.welrotec.idp.mobile.msp.exception;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Thrown when MSP data cannot be parsed or processed.
 *
 * @see IdpException
 */
public class MspException extends IdpException {

    public MspException(int code, String messageTemplate, Object... messageArgs) {
        super(IdpResultDomain.MSP_DOMAIN, code, messageTemplate, messageArgs);
    }
}
