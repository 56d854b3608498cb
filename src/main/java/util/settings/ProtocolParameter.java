/*
 * Maps each protocol setting, URL, procedure name, request parameter name, option value and
 * security incident type to a string key. Each constant passes its string to the constructor,
 * which stores it in key, and getKey returns that same string. Nothing here reads or checks the
 * strings. The spelling listed is the whole contract, and constants with related names need not
 * have related strings.
 */
package util.settings;

public enum ProtocolParameter {
    ISSUER("issuer"),
    APP_TYPE("appType"),
    OS_NAME("osName"),
    PROTOCOL_VERSION("protocolVersion"),
    CONNECTION_TIMEOUT_MILLI_SECONDS("connectionTimeoutMilliSeconds"),
    USE_PROMON_SHIELD("usePromonShield"),
    USE_FINGER_PRINT("useFingerPrint"),
    GCM_DEFAULT_SENDER_ID("gcmDefaultSenderId"),
    /**
     * The string is spelled CountryPrefixReadOnly, split differently from the constant name.
     */
    IS_COUNTRY_PREFIXREAD_ONLY("isCountryPrefixReadOnly"),

    // country specific time format
    TIME_FORMAT_DEFAULT("timeFormat.default"),
    /**
     * This string ends with a dot and is the start of TIME_FORMAT_DEFAULT's string: "timeFormat."
     * followed by "default" gives "timeFormat.default".
     */
    TIME_FORMAT("timeFormat."),

    // urls and corresponding procedure names
    URL_PROTOCOL("urlProtocol"),
    URL_HOST_NAME("urlHostName"),
    URL_PERSONALIZE("urlPersonalize"),
    URL_ACTIVATION("urlActivation"),
    URL_VERIFY_OTP("urlVerifyOtp"),
    URL_SELF_ACTIVATION("urlSelfActivation"),
    URL_REQUEST_OTP("urlRequestOtp"),
    URL_HAVE2("urlHave2"),
    /**
     * The string drops the Type suffix that the constant name carries.
     */
    URL_SECURITY_INCIDENT_TYPE("urlSecurityIncident"),
    URL_MKEY("urlMkey"),
    /**
     * This string puts URL at the end, unlike the other URL constants, whose strings start with
     * url.
     */
    URL_EPS("epsURL"),
    URL_DELETE_ACCOUNT("urlDeleteAccount"),
    PROCEDURE_NAME_PERSONALIZE("procedureNamePersonalization"),
    PROCEDURE_NAME_ACTIVATE("procedureNameActivation"),
    PROCEDURE_NAME_SELF_ACTIVATE("procedureNameSelfActivation"),
    PROCEDURE_NAME_REQUEST_OTP("procedureNameOtpRequest"),
    PROCEDURE_NAME_REQUEST_OTP_HAVE2("procedureNameOtpRequestHave2"),
    PROCEDURE_NAME_LOG_SECURITY_INCIDENT("procedureNameLogSecurityIncident"),
    PROCEDURE_NAME_REGISTER_DEVICE_TOKEN("procedureNameRegisterDeviceToken"),
    PROCEDURE_NAME_GET_CONTEXT_INFO("procedureNameGetContextInformation"),
    PROCEDURE_NAME_GET_CURRENT_HAVE2_REQUEST("procedureNameGetCurrentHave2Request"),
    PROCEDURE_NAME_VALIDATE_HAVE2_OTP("procedureNameValidateHave2Otp"),
    PROCEDURE_NAME_GET_MKEY("procedureNameGetMkey"),
    PROCEDURE_NAME_REGISTRATE("procedureNameRegistrate"),
    PROCEDURE_NAME_VERIFY_OTP("procedureNameVerifyOtp"),
    PROCEDURE_NAME_USER_STATUS("procedureNameUserStatus"),
    PROCEDURE_NAME_DELETE_ACCOUNT("procedureNameDeleteAccount"),
    // csts request parameter names
    PARAMETER_NAME_PROCEDURE("parameterNameProcedure"),
    PARAMETER_NAME_PROTOCOL_VERSION("parameterNameProtocolVersion"),
    PARAMETER_NAME_ISSUER("parameterNameIssuer"),
    PARAMETER_NAME_USER_ID("parameterNameUserId"),
    PARAMETER_NAME_PHONE_NUMBER("parameterNamePhoneNumber"),
    PARAMETER_NAME_APP_TYPE("parameterNameAppType"),
    PARAMETER_NAME_APP_ID("parameterNameAppId"),
    PARAMETER_NAME_APP_VERSION("parameterNameAppVersion"),
    PARAMETER_NAME_ATC("parameterNameAtc"),
    PARAMETER_NAME_MOTP("parameterNameMotp"),
    PARAMETER_NAME_OTP_MODE("parameterNameOtpMode"),
    PARAMETER_NAME_MKEY("parameterNameMkey"),
    PARAMETER_NAME_GID_VERSION("parameterNameGidVersion"),
    PARAMETER_NAME_NONCE("parameterNameNonce"),
    PARAMETER_NAME_SESSION_KEY("parameterNameSessionKey"),
    PARAMETER_NAME_ACTIVATED("parameterNameActivated"),
    /**
     * Differs from PARAMETER_NAME_ACTIVATED above only by the missing d; each is a separate
     * constant with its own string.
     */
    PARAMETER_NAME_ACTIVATE("parameterNameActivate"),
    PARAMETER_NAME_SECURITY_INCIDENT_TYPE("parameterNameSecurityIncidentType"),
    PARAMETER_NAME_OTP_VALUE("parameterNameOtpValue"),
    PARAMETER_NAME_REQUEST_UUID("parameterNameRequestUuid"),
    PARAMETER_NAME_DEVICE_TOKEN("parameterNameDeviceToken"),
    PARAMETER_NAME_DEVICE_BRAND("parameterNameDeviceBrand"),
    PARAMETER_NAME_DEVICE_NAME("parameterNameDeviceName"),
    PARAMETER_NAME_DEVICE_SERIAL_NO("parameterNameDeviceSerialNo"),
    PARAMETER_NAME_DEVICE_ID("parameterNameDeviceId"),
    PARAMETER_NAME_OS("parameterNameOs"),
    PARAMETER_NAME_OS_VERSION("parameterNameOsVersion"),
    PARAMETER_NAME_OS_VERSION_BUILD("parameterNameOsVersionBuild"),
    PARAMETER_NAME_NETWORK_TYPE("parameterNameNetworkType"),
    PARAMETER_NAME_NETWORK_OPERATOR("parameterNameNetworkOperator"),
    PARAMETER_NAME_NETWORK_IP_ADDRESS("parameterNameNetworkIpAddress"),
    PARAMETER_NAME_NETWORK_MAC_ADDRESS("parameterNameNetworkMacAddress"),
    PARAMETER_NAME_LOCALE_ID("parameterNameLocaleId"),
    PARAMETER_NAME_TIME_ZONE("parameterNameTimeZone"),
    PARAMETER_NAME_TIMESTAMP("parameterNameTimestamp"),
    PARAMETER_NAME_APP_MODE("parameterNameAppMode"),
    /**
     * The string ends in SMSCodeTapped, not AutofillSmsCode, so it can't be derived from the
     * constant name.
     */
    PARAMETER_NAME_AUTOFILL_SMS_CODE("parameterNameSMSCodeTapped"),
    PARAMETER_NAME_AUTH_METHOD("parameterNameAuthMethod"),
    PARAMETER_NAME_CLOUD_NOTIFICATION_SERVICE("parameterNameCloudNotificationService"),
    // values for otp transport, app mode and auth method parameters
    OTP_TRANSPORT_HTTPS("otpTransportHttps"),
    OTP_TRANSPORT_SMS("otpTransportSms"),
    APP_MODE_NORMAL("appModeNormal"),
    APP_MODE_VISION_IMPAIRED("appModeVisionImpaired"),
    AUTH_METHOD_APPROVE("authMethodApprove"),
    AUTH_METHOD_PIN("authMethodPin"),
    AUTH_METHOD_FINGERPRINT("authMethodFingerprint"),
    // Security
    SECURITY_INCIDENT_TYPE_ROOTING("securityIncidentTypeRooting"),
    SECURITY_INCIDENT_TYPE_REPACKAGING("securityIncidentTypeRepackaging"),
    SECURITY_INCIDENT_TYPE_DEBUGGER("securityIncidentTypeDebugger"),
    SECURITY_INCIDENT_TYPE_EMULATOR("securityIncidentTypeEmulator"),
    SECURITY_INCIDENT_TYPE_KEYBOARD("securityIncidentTypeKeyboard"),
    SECURITY_INCIDENT_TYPE_SCREENSHOT("securityIncidentTypeScreenshot"),
    SECURITY_INCIDENT_TYPE_NATIVE_CODE_HOOKS("securityIncidentTypeNativeCodeHooks"),
    SECURITY_INCIDENT_TYPE_CODE_HOOKING_FRAMEWORKS("securityIncidentTypeCodeHookingFrameworks"),
    // Welrotec
    WELROTEC_CDOL ("parameterNameCdol"),
    WELROTEC_IPB ("parameterNameIpb"),
    WELROTEC_IAD ("parameterNameIad"),
    WELROTEC_MAC_PADDING ("parameterNameMacPadding"),
    WELROTEC_CID ("parameterNameCid"),
    WELROTEC_IAF ("parameterNameIaf"),
    /**
     * Unlike the block above, these strings have no parameterName prefix.
     */
    KEY_EXCHANGE_ALGORITHM_1 ("keyExchangeAlgorithm1"),
    KEY_EXCHANGE_ALGORITHM_2 ("keyExchangeAlgorithm2"),
    PUBLIC_KEY_1("publicKey1"),
    PUBLIC_KEY_2("publicKey2"),
    TOKEN_NAME("tokenName"),
    RSA_KEY_MODULUS("rsaKeyModulus");

    /**
     * Set once in the constructor and read back by getKey; it is the only state each constant
     * holds.
     */
    public String key;

    /**
     * Runs once per constant when the enum class is initialised, storing the string written in
     * that constant's declaration.
     */
    ProtocolParameter(String key){
        this.key = key;
    }

    /**
     * Returns the stored string. Enum.valueOf and name() work on the constant name instead. For
     * example, ProtocolParameter.valueOf("epsURL") throws IllegalArgumentException, while
     * URL_EPS.getKey() gives "epsURL".
     */
    public String getKey(){
        return this.key;
    }

}
