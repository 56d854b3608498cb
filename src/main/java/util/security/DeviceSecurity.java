package util.security;

import android.app.KeyguardManager;
import android.content.Context;

/** The device's screen lock: "secure" with a PIN, pattern or password, "none" without one. */
public class DeviceSecurity {

    public static String getLockType(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure() ? "secure" : "none";
    }
}
