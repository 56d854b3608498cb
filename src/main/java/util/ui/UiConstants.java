/*
 * Collects shared constants: the Android keystore provider name, the log tag used by
 * PropertiesLoader, biometric status messages, keys and a label, language names and a default int.
 */
package util.ui;

public final class UiConstants {
    public static final UiConstants instance = new UiConstants();
    public static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    public static final String PROPERTY_TAG = "PropertyUtils";
    public static final String BIOMETRIC_AVAILABLE_MESSAGE = "App can authenticate using biometrics.";
    public static final String BIOMETRIC_UNAVAILABLE_MESSAGE = "No biometric features available on this device.";
    public static final String BIOMETRIC_UNAVAILABLE_STATUS = "Biometric features are currently unavailable.";
    public static final String FINGERPRINT_TYPE = "FINGERPRINT";


    public static final String CODE_RECEIVED_KEY = "codeReceived";
    public static final String SECONDS_REMAINING_LABEL = "Seconds remaining:";
    public static final String ACTIVATION_CODE_KEY = "activationCode";


    public static final String LANGUAGE_ENGLISH = "english";
    public static final String LANGUAGE_NORWEGIAN = "norwegian";

    /**
     * These are static final primitives and strings with constant values, so the compiler inlines
     * them where they are used. Changing one means recompiling the code that uses it.
     */
    public static final int DEFAULT_INT_VALUE = 0;
}
