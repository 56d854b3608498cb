package util.compat;

import util.v4.SinceVersion;

/**
 * Holds only a no-op marker method, so calling checkVersion never has any effect.
 */
public final class ApiCompat {

    // Intentionally empty.
    @SinceVersion(version = "1.6")
    public static void checkVersion(){

    }

}
