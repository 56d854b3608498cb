package com.welrotec.idp.mobile.securestorage;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * This is the main IDP exception used in secure storage handling.
 *
 * @see IdpException
 */
public class IdpSecureStorageException extends IdpException {

    public IdpSecureStorageException(String message) {
        // Without an explicit code, secure storage failures use SECURE_STORAGE_ERROR.
        super(IdpResultDomain.SECURE_STORAGE, IdpResultCode.SECURE_STORAGE_ERROR, message);
    }

    public IdpSecureStorageException(int code, String message) {
        super(IdpResultDomain.SECURE_STORAGE, code, message);
    }

    public IdpSecureStorageException(int code, Throwable cause, String message) {
        super(IdpResultDomain.SECURE_STORAGE, code, cause, message);
    }
}
