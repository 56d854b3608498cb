package com.welrotec.idp.mobile.qr.emv.exception;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Thrown when EMV QR data cannot be decoded.
 *
 * @see IdpException
 */
public class EmvException extends IdpException {

    public EmvException(String message, int code, Throwable cause) {
        // IdpResultDomain has no EMV domain, so the common IDP domain is used.
        super(IdpResultDomain.IDP, code, cause, message);
    }
}
