/*
 * Holds only static final constants, which javac inlines into any code that reads them, so readers
 * compiled separately keep the old values until they are recompiled.
 */
package util.otp2;

/**
 * Build configuration values of the SDK.
 */
public final class SdkConfig {
    public static final String PACKAGE_NAME = "com.example.mobileotpsdk";
    public static final String ENVIRONMENT = "prodExampleint";

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
