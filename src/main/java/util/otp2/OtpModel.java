/*
 * Holds the enums shared across the OTP SDK. Most constants carry a fixed string or number that is
 * sent as a request parameter or matched against a server code. ErrorCode maps numeric result
 * codes to messages, and both ErrorCode and TransportMode provide reverse lookup by code. Unlike
 * TransportMode, ErrorCode falls back to UNKNOWN_ERROR when no code matches. HaveMode carries no
 * value and only selects a procedure name in OtpRequest.
 */
package util.otp2;

public class OtpModel {
    /**
     * getValue is sent as the auth-method parameter by OtpRequest. FINGERPRINT is the only
     * constant that OtpRequest.requestFingerprintOtp accepts.
     */
    public enum AuthMethod {
        APPROVE("approve"),
        PIN("pin"),
        FINGERPRINT("fingerprint"),
        FACE("face"),
        IRIS("iris"),
        RETINA("retina");

        public String value;

        AuthMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Codes are unique and ascend in declaration order, but not every number in between has a
     * constant; 13, for example, has none. PARAMETER_ERROR (70) and PARAMETER_ERROR2 (1001) share
     * the same message, so only the code tells them apart.
     */
    public enum ErrorCode {
        SUCCESS(0, "Success"),
        VERIFICATION_FAILED(10, "Verification failed"),
        SYSTEM_ERROR_DB(11, "System error DB"),
        SYSTEM_ERROR_VF(12, "System error VF"),
        UNKNOWN_CARD(14, "Unknown card"),
        GEN_ID_LOCKED(15, "Gen ID locked"),
        CARD_EXPIRED(16, "Card expired"),
        RESYNC_NEEDED(17, "Resync needed"),
        UNKNOWN_USER(18, "Unknown user"),
        USER_LOCKED(19, "User locked"),
        OPERATOR_FAILED(20, "Operator failed"),
        OPERATOR_UNKNOWN_CARD(24, "Operator unknown card"),
        OPERATOR_GEN_ID_LOCKED(25, "Operator gen ID locked"),
        OPERATOR_CARD_EXPIRED(26, "Operator card expired"),
        OPERATOR_RESYNC_NEEDED(27, "Operator resync needed"),
        OPERATOR_UNKNOWN_USER(28, "Operator unknown user"),
        EXCESSIVE_UNLOCKS(31, "Excessive unlocks"),
        GENERATOR_WRAPPED(32, "Generator wrapped"),
        NO_OUTSTANDING_SMS(33, "No outstanding SMS"),
        NO_OUTSTANDING_DA(34, "No outstanding DA"),
        TIME_LIMIT_EXCEEDED(35, "Time limit exceeded"),
        NOT_TIME_LIMITED_CHALLENGE(36, "Not time limited challenge"),
        NO_TLC_SET(37, "No TLC set"),
        NOT_UNIQUE_CARD(39, "Not unique card"),
        SYSTEM_ERROR_KEY(42, "System error key"),
        SYSTEM_ERROR_CDOL(43, "System error CDOL"),
        SYSTEM_ERROR(44, "System error"),
        SYSTEM_ERROR_DB_DATA(45, "System error DB data"),
        EXTERNAL_SYSTEM_ERROR(46, "External system error"),
        DATA_TOO_LARGE(47, "Data too large"),
        ACCESS_DENIED(50, "Access denied"),
        ILLEGAL_METHOD_USE(51, "Illegal method use"),
        LICENSE_EXCEEDED(52, "License exceeded"),
        UNKNOWN_ISSUER(60, "Unknown issuer"),
        UNKNOWN_OPERATOR_ISSUER(61, "Unknown operator issuer"),
        DATA_ALREADY_EXIST(62, "Data already exists"),
        PARAMETER_ERROR(70, "Parameter error"),
        METHOD_IS_LOCKED(71, "Method is locked"),
        FORMAT_ERROR(80, "Format error"),
        UNHANDLED_VERSION(81, "Unhandled version"),
        PERSONALIZATION_ERROR(100, "Personalization error"),
        ERROR_MESSAGE_FROM_SERVER(101, "Error message from server"),
        INFORMATION_MESSAGE_FROM_SERVER(102, "Information message from server"),
        STATUS_WRAPPED_ATC(201, "Welrotec: ATC has wrapped"),
        STATUS_CRYPTO_ERROR(204, "Welrotec: Encryption/decryption error"),
        CRYPTO_ERROR(301, "Encryption/decryption error"),
        GENERAL_ERROR(1000, "General error"),
        PARAMETER_ERROR2(1001, "Parameter error"),
        COMMUNICATION_ERROR(1002, "Communication error"),
        ERROR_IN_RESPONSE(1003, "Error in response"),
        PROTOCOL_VIOLATION(1004, "Protocol violation"),
        USER_ID_IS_UNAVAILABLE(1007, "User ID is unavailable"),
        ERROR_IN_OTP_BACKEND(1008, "Error in OTP backend"),
        INSTANTIATION_ERROR(1009, "Instantiation error"),
        NOT_IMPLEMENTED(1010, "Not implemented"),
        IMPLEMENTATION_ERROR(1011, "Implementation error"),
        ERROR_IN_DISTRIBUTION_SYSTEM(1012, "Error in distribution system"),
        EZIO_SERVER_ERROR(1013, "Ezio Server error"),
        PICTURE_UNAVAILABLE(1014, "Picture unavailable"),
        CAB_FILE_UNAVAILABLE(1015, "CAB file unavailable"),
        CONFIGURATION_ERROR(1016, "Configuration error"),
        ERROR_AT_SPAREBANK1(1017, "Error at Acme Lender"),
        ERROR_IN_RESPONSE_FROM_SPAREBANK1(1018, "Error in response from Acme Lender"),
        ERROR_IN_COMMUNICATION_WITH_SPAREBANK1(1019, "Error in communication with Acme Lender"),
        UNWIRE_GATEWAY_ERROR(1020, "Unwire gateway error"),
        ERROR_IN_RESPONSE_FROM_UNWIRE_GATEWAY(1021, "Error in response from Unwire gateway"),
        ERROR_IN_UNWIRE_GATEWAY_URL(1022, "Error in Unwire gateway URL"),
        ERROR_IN_COMMUNICATION_WITH_UNWIRE_GATEWAY(1023, "Error in communication with Unwire gateway"),
        ERROR_LOGGING_SECURITY_INCIDENT(1024, "Error logging security incident"),
        DATABASE_ERROR(1025, "Database error"),
        USER_STATUS_IS_NOT_OK(1026, "User status is not ok"),
        ERROR_IN_CREATING_REQUEST_TO_SPAREBANK1(1027, "Error in creating request to Acme Lender"),
        ERROR_REQUESTING_PHONE_NUMBER(1028, "Error requesting phone number"),
        NOTIFICATION_ERROR(1029, "Notification error"),
        NOTIFICATION_RESPONSE_ERROR(1030, "Notification response error"),
        ERROR_IN_OTP_MODULE(1031, "Error in OTP Module"),
        UNKNOWN_ERROR(9999, "Unknown error");

        /**
         * Both fields are public and mutable. Because each enum constant is a single shared
         * object, a setMessage call changes the message everywhere that constant is used for the
         * rest of the process.
         */
        public int code;
        public String message;

        private ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches.
         * For example, fromCode(70) gives PARAMETER_ERROR, while fromCode(13) falls through to
         * UNKNOWN_ERROR. An explicit 9999 gives the same result, so the caller cannot tell the two
         * cases apart.
         */
        public static ErrorCode fromCode(int code) {
            for (ErrorCode value: values()) {
                if (value.getCode() == code) {
                    return value;
                }
            }

            return ErrorCode.UNKNOWN_ERROR;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * SUCCESS prints as "[code=0, message=Success]". name() still returns the constant's
         * identifier.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append("code=").append(this.code).append(", ");
            sb.append("message=").append(this.message).append("]");

            return sb.toString();
        }
    }

    /**
     * getValue is sent as the OTP-mode parameter. Every OtpSdk generate method passes
     * HTTPS_TRANSPORT.
     */
    public enum TransportMode {
        HTTPS_TRANSPORT(0, "https"),
        SMS_TRANSPORT(1, "sms"),
        EMAIL_TRANSPORT(2, "email"),
        NOTIFICATION_TRANSPORT(3, "notification");

        public int code;
        public String value;

        private TransportMode(int code, String value) {
            this.code = code;
            this.value = value;
        }

        /**
         * Returns null when nothing matches, unlike ErrorCode.fromCode. fromCode(1) gives
         * SMS_TRANSPORT and fromCode(4) gives null.
         */
        public static TransportMode fromCode(int code) {
            for (TransportMode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }

            return null;
        }

        /**
         * The match is exact and case-sensitive: "https" gives HTTPS_TRANSPORT and "HTTPS" gives
         * null. A null argument also returns null, because value.equals(null) is false for every
         * constant.
         */
        public static TransportMode fromValue(String value) {
            for (TransportMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }

            return null;
        }

        public int getCode() {
            return this.code;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Each constant is passed to SecurityIncidentRequest by OtpSdk.reportIncident. The value
     * strings are fixed text, so renaming a constant leaves what is sent unchanged, but editing a
     * string changes it.
     */
    public enum IncidentType {
        JAILBREAK("jailbreak"),
        ROOTING("rooting"),
        REPACKAGING("repackaging"),
        DEBUGGER("debugger"),
        EMULATOR("emulator"),
        SCREENSHOT("screenshot"),
        NO_ACCESS_TO_CAMERA_ROLL("noAcessToCameraRoll"),
        LIBRARY_INJECTION("libraryInjection"),
        KEYBOARD("keyboard"),
        SCREENREADER("screenreader"),
        NATIVE_CODE_HOOKS("nativeCodeHooks"),
        CODE_HOOKING_FRAMEWORKS("codeHookingFramworks");

        public String value;

        private IncidentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getValue is passed as the push type to RegisterDeviceTokenController.
     * OtpSdk.registerGcmDevice always uses GCM.
     */
    public enum PushType {
        APN("apn"),
        FCM("fcm"),
        GCM("gcm");

        public String value;

        private PushType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Only selects which procedure name OtpRequest.getProcedureName sends.
     */
    public enum HaveMode {
        HAVE1, HAVE2
    }
}
