package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/**
 * Unchecked exception thrown when a biometric fingerprint operation cannot be performed.
 *
 * @see IdpRuntimeException
 */
public class BioFingerprintRuntimeException extends IdpRuntimeException {

    // IdpRuntimeException carries no code; the code argument is not kept.
    public BioFingerprintRuntimeException(int code, String message, Throwable cause) {
        super(message, cause);
    }
}
