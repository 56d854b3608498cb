package com.welrotec.idp.mobile.otp.util;

/**
 * OTP helpers of the public API: the kinds of scrambling {@link util.secret.ScrambledSecrets#descramble} undoes.
 */
public final class OtpTools {
    private OtpTools() {
    }

    public enum ScrambleType {
        VAS
    }
}
