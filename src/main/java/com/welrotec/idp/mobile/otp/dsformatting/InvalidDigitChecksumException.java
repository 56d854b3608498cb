package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * When challenge data are not verified to be computed and compatible with last digit (IV).
 */
public class InvalidDigitChecksumException extends IdpException {

    /**
     * Constructs a new {@code InvalidDigitChecksumException} with the specified cause and the specified detailed message.
     * The cause is saved for later retrieval by the {@link IdpException#getCause()} method.
     *
     * @param cause     The underlying cause of the exception that occurred during the processing of the call
     * @param messageSS The detail message.
     */
    public InvalidDigitChecksumException(Throwable cause, String messageSS) {
        super(3000, DsFormattingResultCode.TOKEN_DS_INVALID_CHECK_DIGIT, cause, messageSS);
    }

    /**
     * Constructs a new {@code InvalidDigitChecksumException} with specified detail message and null cause.
     *
     * @param messageSS The detailed message. A {@code null} value is permitted.
     */
    public InvalidDigitChecksumException(String messageSS) {
        super(3000, DsFormattingResultCode.TOKEN_DS_INVALID_CHECK_DIGIT, messageSS);
    }
}
