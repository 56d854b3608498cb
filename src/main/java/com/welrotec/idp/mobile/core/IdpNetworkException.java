package com.welrotec.idp.mobile.core;

/**
 * This is the main IDP exception used in network handling.
 *
 * @see IdpException
 */
public class IdpNetworkException extends IdpException {

    public IdpNetworkException(String message) {
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_NETWORK_ERROR, message);
    }

    public IdpNetworkException(Throwable cause, String message) {
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_NETWORK_ERROR, cause, message);
    }
}
