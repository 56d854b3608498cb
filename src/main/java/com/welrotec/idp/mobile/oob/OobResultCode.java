package com.welrotec.idp.mobile.oob;

/**
 * List of result codes used by operations available in OOB component.
 * Each code contains other associated information.
 */
public class OobResultCode {

    /**
     * A generic exception has occurred.
     */
    public static final int OOB_GENERIC_EXCEPTION = 5000;

    /**
     * OOB server request failed because unknown user id.
     */
    public static final int OOB_SERVER_UNKNOWN_USER_ID = 5001;

    /**
     * OOB server request failed because of an invalid registration code.
     */
    public static final int OOB_SERVER_REGISTRATION_FAILED_INVALID_CODE = 5002;

    /**
     * OOB server request failed because the registration code has expired.
     */
    public static final int OOB_SERVER_REGISTRATION_FAILED_EXPIRED = 5003;

    /**
     * OOB server communication error happens when the network is off.
     */
    public static final int OOB_SERVER_COMMUNICATION_ERROR_NETWORK_OFF = 5004;

    /**
     * OOB server request failed because of a malformed protocol messages.
     * An OOB server protocol message is not correctly formatted, e.g. invalid JSON.
     */
    public static final int OOB_SERVER_MALFORMED_PROTOCOL_MESSAGE = 5005;

    /**
     * OOB server request failed because of a missing mandatory protocol elements.
     */
    public static final int OOB_SERVER_MANDATORY_ELEMENT_NOT_FOUND = 5006;

    /**
     * OOB server request failed because of an unsupported parameter.
     */
    public static final int OOB_SERVER_UNSUPPORTED_PARAMETER = 5007;

    /**
     * Cannot connect to OOB server. Network connection problems.
     */
    public static final int OOB_NETWORK_CONNECTION_PROBLEMS = 5008;

    /**
     * Cannot connect to OOB server. Server ping failal because of a network left.
     */
    public static final int OOB_TRANSPORT_LAYER_EXCEPTION = 5009;

    /**
     * The stored public key does not match with the encrypted subscriber public key.
     */
    public static final int OOB_INVALID_PUBLIC_KEY = 5010;

    /**
     * Invalid authenticationClientId parameter.
     */
    public static final int OOB_INVALID_CLIENT_ID = 5011;

    /**
     * Invalid domainStorageClientId parameter.
     */
    public static final int OOB_INVALID_DOMAIN = 5012;

    /**
     * Invalid source_application_Id parameter.
     */
    public static final int OOB_INVALID_APPLICATION_ID = 5013;

    /**
     * Invalid messageID parameter.
     */
    public static final int OOB_INVALID_MESSAGE_ID = 5014;

    /**
     * Invalid client message state.
     */
    public static final int OOB_INVALID_CLIENT_MESSAGE_STATE = 5015;

    /**
     * Invalid message state.
     */
    public static final int OOB_INVALID_MESSAGE_STATE = 5016;

    /**
     * OOB authentication to server failed.
     */
    public static final int OOB_AUTHENTICATION_FAILED = 5017;

    /**
     * Error reading server response.
     */
    public static final int OOB_ERROR_READING_RESPONSE = 5018;

    /**
     * Error parsing server response as JSON.
     */
    public static final int OOB_ERROR_IN_PARSING_JSON = 5019;

    /**
     * Storing OOB credential failed.
     */
    public static final int OOB_ERROR_STORE_CREDENTIAL = 5020;

    /**
     * Error decoding server response as JSON.
     */
    public static final int OOB_ERROR_DECODING_RESPONSE = 5021;

    /**
     * Request form invalid with required parameter.
     */
    public static final int OOB_ERROR_REQUEST = 5022;

    /**
     * Callback parameter is invalid (null).
     */
    public static final int OOB_ERROR_INVALID_CALLBACK = 5023;

    /**
     * Server is unreachable.
     */
    public static final int OOB_ERROR_SERVER = 5024;

    /**
     * Error returned by native OOB module.
     */
    public static final int OOB_NATIVE_FAILURE = 5025;

    /**
     * Invalid Access Point specified might be not reachable for DNS resolution
    */
    public static final int OOB_ERROR_ACCESS_POINT = 5026;

}
