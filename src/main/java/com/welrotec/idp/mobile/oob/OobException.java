package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * This is the main IDP exception used in OOB (out of band) processes.
 *
 * @see IdpException
 */
public class OobException extends IdpException {

    public OobException(String message) {
        super(OobResultDomain.OOB, OobResultCode.OOB_GENERIC_EXCEPTION, message);
    }

    public OobException(Throwable cause, String message) {
        super(OobResultDomain.OOB, OobResultCode.OOB_GENERIC_EXCEPTION, cause, message);
    }
}
