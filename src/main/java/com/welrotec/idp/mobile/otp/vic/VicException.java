package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Thrown when an issuer code (VIC) operation is not possible.
 *
 * @see IdpException
 */
public class VicException extends IdpException {

    public VicException(String message) {
        // IdpResultCode has no VIC code; the refusal is reported as TOKEN_POLICY_ERROR.
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_POLICY_ERROR, message);
    }
}
