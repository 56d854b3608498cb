package com.welrotec.idp.mobile.core.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpException;

public class DeviceFingerprintException extends IdpException {

    public DeviceFingerprintException(Throwable cause, String message) {
        super(1002, 3100, cause, message);
    }

    public DeviceFingerprintException(String message) {
        super(1002, 3100, message);
    }

    public DeviceFingerprintException(int reasonCode, Throwable cause, String message) {
        super(1002, reasonCode, cause, message);
    }

    public DeviceFingerprintException(int reasonCode, String message) {
        super(1002, reasonCode, message);
    }
}
