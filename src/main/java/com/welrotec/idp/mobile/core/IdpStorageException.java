package com.welrotec.idp.mobile.core;

/**
 * This is the main IDP exception used in storage handling.
 *
 * @see IdpException
 */
public class IdpStorageException extends IdpException {
    public IdpStorageException(Throwable cause, String message) {
        // Without an explicit code, storage failures use TOKEN_STORAGE_OPERATION_FAILED in the IDP
        // domain.
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_STORAGE_OPERATION_FAILED, cause, message);
    }

    public IdpStorageException(String message) {
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_STORAGE_OPERATION_FAILED, message);
    }

    public IdpStorageException(int code, Throwable cause, String message) {
        super(IdpResultDomain.IDP, code, cause, message);
    }

    public IdpStorageException(int code, String message) {
        super(IdpResultDomain.IDP, code, message);
    }

    // The domain is always IDP; the first argument is not used
    public IdpStorageException(int domain, int code, Throwable cause, String message) {
        // The domain argument is ignored, so getDomain always returns IDP for this exception.
        super(IdpResultDomain.IDP, code, cause, message);
    }
}
