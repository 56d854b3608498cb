/*
 * Holds one static method, checkVersion, whose body does nothing.
 */
package util.compat;

import kotlin.SinceKotlin;

public final class ApiCompat {

    // Intentionally empty.
    @SinceKotlin(version = "1.6")
    public static void checkVersion(){

    }

}
