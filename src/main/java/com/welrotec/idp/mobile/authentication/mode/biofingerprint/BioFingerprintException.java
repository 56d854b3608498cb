package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Thrown when a biometric fingerprint operation fails.
 *
 * @see IdpException
 */
public class BioFingerprintException extends IdpException {

    public BioFingerprintException(int domain, int code, String message) {
        super(domain, code, message);
    }
}
