package com.welrotec.idp.mobile.core.passwordmanager;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Thrown when a password manager operation fails. The code is one of the
 * {@code PASSWORD_MANAGER_...} (or related) values of {@code IdpResultCode}.
 *
 * @see IdpException
 */
public class PasswordManagerException extends IdpException {

    public PasswordManagerException(int code, String message) {
        super(IdpResultDomain.PASSWORD_MANAGEMENT, code, message);
    }

    public PasswordManagerException(int code, String message, Throwable cause) {
        super(IdpResultDomain.PASSWORD_MANAGEMENT, code, cause, message);
    }
}
