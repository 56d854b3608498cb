/*
 * Checked IDP exception that is always raised in the FINGERPRINT result domain, and callers either
 * pick the result code or take the default.
 */
package com.welrotec.idp.mobile.core.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.IdpResultDomain;

public class DeviceFingerprintException extends IdpException {

    /**
     * Without a reason code, FINGERPRINT_FAILED_TO_READ_DATA is used as the result code.
     */
    public DeviceFingerprintException(Throwable cause, String message) {
        super(IdpResultDomain.FINGERPRINT, IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, cause, message);
    }

    public DeviceFingerprintException(String message) {
        super(IdpResultDomain.FINGERPRINT, IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, message);
    }

    /**
     * reasonCode becomes the result code within the FINGERPRINT domain in place of the default.
     */
    public DeviceFingerprintException(int reasonCode, Throwable cause, String message) {
        super(IdpResultDomain.FINGERPRINT, reasonCode, cause, message);
    }

    public DeviceFingerprintException(int reasonCode, String message) {
        super(IdpResultDomain.FINGERPRINT, reasonCode, message);
    }
}
