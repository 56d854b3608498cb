package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/** Exception happening during digipass formatting */
public class DsDataFormatException extends IdpRuntimeException {

    /**
     * Constructs a new {@code DsDataFormatException} with empty description.
     */
    public DsDataFormatException() {
        super();
    } //empty constructor

    /**
     * Constructs a new {@code DsDataFormatException} with specified detail message and null cause.
     *
     * @param msg    The detailed message. A {@code null} value is permitted.
     * @param params The list of parameters that can be used for specific data in exception message.
     */
    public DsDataFormatException(String msg, Object... params) {
        super(msg, params);
    } //partial constructor

    /**
     * Constructs a new {@code DsDataFormatException} with the specified cause and the specified detailed message. The cause is saved for
     * later retrieval by the {@link #getCause()} method.
     *
     * @param cause  The underlying cause of the exception that occurred during the processing of the call.
     * @param msg    The detail message. A {@code null} value is permitted.
     * @param params The list of parameters that can be used for specific data in exception message.
     */
    public DsDataFormatException(Throwable cause, String msg, Object... params) {
        super(cause, msg, params);
    } //basic exception constructor

}
