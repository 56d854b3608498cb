package com.welrotec.idp.mobile.core;

/**
 * The {@code IdpResultDomain} class contains static fields which define the result domains for some IDP common
 * subsystems.
 */
public class IdpResultDomain {

    /**
     * IDP common result codes
     */
    public static final int IDP = 1000;

    /**
     * Password management result codes
     */
    public static final int PASSWORD_MANAGEMENT = 1001;

    /**
     * Fingerprint result codes
     */
    public static final int FINGERPRINT = 1002;

    /**
     * Secure Storage result codes
     */
    public static final int SECURE_STORAGE = 1003;

    /**
     * Secure KeyPad result codes
     */
    public static final int SECURE_KEY_PAD = 1004;

    /**
     * License result codes
     */
    public static final int LICENSE = 1005;

    /**
     * Result codes from MSP server
     */
    public static final int MSP_DOMAIN = 1008;

    /**
     * Secure random result codes
     */
    public static final int SECURE_RANDOM = 1010;
}
