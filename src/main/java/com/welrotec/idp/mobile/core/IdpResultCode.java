package com.welrotec.idp.mobile.core;

/**
 * The {@code IdpResultCode} class contains static fields which define the result codes for some IDP common
 * subsystems.
 */
public class IdpResultCode {

    /**
     * Operation finished successfully
     */
    public static final int SUCCESS = 0;

    /**
     * An error while reading the fingerprint data occurred.
     */
    public static final int FINGERPRINT_FAILED_TO_READ_DATA = 3100;

    /**
     * Clone attack was detected.
     */
    public static final int FINGERPRINT_CLONE_ATTACK_DETECTED = 3101;

    /**
     * Permission to read fingerprint data from the system was not granted.
     */
    public static final int FINGERPRINT_PERMISSION_NOT_GRANTED = 3102;

    /**
     * Error during token storage operation
     */
    public static final int TOKEN_STORAGE_OPERATION_FAILED = 3000;

    /**
     * Error during network operation
     */
    public static final int TOKEN_NETWORK_ERROR = 3001;

    /**
     * Error during token storage usage: PIN doesn't match current token policy.
     */
    public static final int TOKEN_PIN_RULE_ERROR = 3002;

    /**
     * Unknown password ID
     */
    public static final int PASSWORD_MANAGER_UNKNOWN_PASSWORD_ID = 3200;

    /**
     * Following password ID belongs to domain
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ID_ASSIGNED_TO_DOMAIN = 3202;

    /**
     * Password ID is already taken (password ID not duplicated)
     */
    public static final int PASSWORD_MANAGER_DUPLICATE_PASSWORD_ID = 3201;

    /**
     * Password ID already has a password
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ID_ALREADY_HAS_PASSWORD = 3203;

    /**
     * Password ID has no password
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ID_HAS_NO_PASSWORD = 3204;

    /**
     * Invalid password
     */
    public static final int PASSWORD_MANAGER_INVALID_PASSWORD = 3205;

    /**
     * Password domain already has password ID
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_ALREADY_HAS_PASSWORD_ID = 3206;

    /**
     * Password domain has no password ID
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_HAS_NO_PASSWORD_ID = 3207;

    /**
     * Password domain has different password ID
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_HAS_DIFFERENT_PASSWORD_ID = 3208;

    /**
     * Password domain already has this password ID
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_ALREADY_HAS_THIS_PASSWORD_ID = 3209;

    /**
     * Illegal internal state
     */
    public static final int PASSWORD_MANAGER_ILLEGAL_INTERNAL_STATE = 3210;

    /**
     * Password already entered
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ALREADY_ENTERED = 3211;

    /**
     * Password is not entered yet
     */
    public static final int PASSWORD_MANAGER_PASSWORD_NOT_ENTERED = 3212;

    /**
     * Invalid operation
     */
    public static final int PASSWORD_MANAGER_INVALID_OPERATION = 3213;

    /**
     * Password domain not found
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_NOT_FOUND = 3214;

    /**
     * Password manager encrypted data is no longer available: require re-enter any password
     */
    public static final int PASSWORD_MANAGER_INVALID_FINGERPRINT = 3215;

    /**
     * Password manager failed to migrate the data. Storage (and Password manager) instance must be closed and operation can be retried after some time.
     */
    public static final int PASSWORD_MANAGER_MIGRATION_FAILURE = 3216;

    /**
     * Failed to write/read data into secure storage.
     */
    public static final int SECURE_STORAGE_ERROR = 3217;

    /**
     * Property not exist in secure storage
     */
    public static final int SECURE_STORAGE_PROPERTY_NOT_EXIST = 3218;

    /**
     * Property with same identifier exist with diffrent security requirements
     */
    public static final int SECURE_STORAGE_WITH_IDENTIFIER_EXISTS_WITH_DIFFERENT_SECURITY = 3219;

    /**
     * Cryptographic module refused security request.
     */
    public static final int SECURE_STORAGE_CRYPTO_ERROR = 3220;

    /**
     * Keypad request timeout
     */
    public static final int SECURE_KEY_PAD_ERROR = 3221;

    /**
     * Some information in license.xml is not available or invalid.
     */
    public static final int LICENSE_INTERNAL = 3222;

    /**
     * Some information in license.xml is not available or invalid.
     */
    public static final int ENTITLEMENT_INVALID = 3222;

    /**
     * Native failure in the password manager
     */
    public static final int PASSWORD_MANAGER_NATIVE_FAILURE = 3223;

    /**
     *  Not enough entitlement entries match the requested quantity
     */
    public static final int ENTITLEMENT_NO_QUANTITY = 3223;

    /**
     * Some information in license.xml is enforced and not available or invalid.
     */
    public static final int ENTITLEMENT_INVALID_ENFORCEMENT = 3224;

    /**
     * There is no entitlement item for the requested feature
     */
    public static final int ENTITLEMENT_NO_FEATURE = 3225;

    /**
     * License.xml file is not valid XML
     */
    public static final int LICENSE_XML_ERROR = 3226;

    /**
     * Fail to write to a file
     */
    public static final int FILE_WRITE_ERROR = 3227;

    /**
     * Password manager storage is not open. Underlying storage is not successfully closed or is not open.
     */
    public static final int PASSWORD_MANAGER_STORAGE_NOT_OPEN = 3228;

    /**
     * All product keys are invalid. Most probably License.xml does not contain valid product key(s)
     */
    public static final int PRODUCT_KEY_INVALID = 3229;

    /**
     * Policy is invalid. Most probable reason of this error is inconsistent or incorrect values in policy.
     * It also might occur when using deprecated PIN policy methods. Please check documentation for your policy.
     */
    public static final int POLICY_INVALID = 3230;

    /**
     * PIN policy is not allowed due to enforcement and licensing.
     */
    public static final int PIN_POLICY_NOT_ALLOWED = 3231;

    /**
     * Token policy error
     */
    public static final int TOKEN_POLICY_ERROR = 3232;

    /**
     * Basic operation are not supported by this private key
     */
    public static final int TOKEN_IS_NOT_SUPPORTED = 3233;

    /**
     * Private key needs to be re-provisioned
     */
    public static final int KEY_NEED_TO_REPROVISION = 3234;

    /**
     * Library needs to be upgraded
     */
    public static final int LIBRARY_NEED_TO_UPGRADE = 3235;

    /**
     * Key format is unkown
     */
    public static final int KEY_FORMAT_UNKNOWN = 3236;

    /**
     * Failed to generate secure random number
     */
    public static final int SECURE_RANDOM_GENERATION_FAILED = 3237;

    /**
     * Self test failed
     */
    public static final int SECURE_RANDOM_SELF_TEST_FAILED = 3238;
}
