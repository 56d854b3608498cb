package util.security;

import android.content.Context;
import android.os.UserManager;

/** "restricted" in a restricted user profile (one that may not change accounts), else "normal". */
public class SecurityUtils {

    public static String getEnvironment(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        boolean restricted = userManager != null
                && userManager.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS);
        return restricted ? "restricted" : "normal";
    }
}
