package com.welrotec.idp.mobile.core;

import java.util.Locale;

/**
 * This exception is the main IDP exception used in general IDP processes.
 *
 * <p>
 * It provides only very abstract information
 * about problem. Please see other IDP exceptions ({@link IdpStorageException}, etc...) for
 * more details
 */
public class IdpException extends Exception {

    private final int domain;
    private final int code;

    /**
     * General idp exception constructor
     * @param domain exception domain
     * @param code exception code
     * @param messageTemplate error message template
     * @param messageArgs error message arguments
     */
    public IdpException(int domain, int code, String messageTemplate, Object... messageArgs) {
        // A null cause records that no underlying exception is known.
        this(domain, code, null, messageTemplate, messageArgs);
    }

    /**
     * General idp exception constructor
     * @param domain exception domain
     * @param code exception code
     * @param cause exception cause. Can be <code>null</code>
     * @param messageTemplate error message template
     * @param messageArgs error message arguments
     */
    public IdpException(int domain, int code, Throwable cause, String messageTemplate, Object... messageArgs) {
        // A null template gives an empty message instead of failing in String.format, and a
        // template without arguments is taken as it is, so a '%' in a plain message stays; Locale.US
        // keeps formatting independent of the device locale.
        super(messageTemplate == null ? "" : messageArgs.length == 0 ? messageTemplate
                : String.format(Locale.US, messageTemplate, messageArgs), cause);
        this.domain = domain;
        this.code = code;
    }

    /**
     * Returns the exception code
     *
     * @return exception code
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the exception domain
     *
     * @return exception domain
     */
    public int getDomain() {
        return domain;
    }
}
