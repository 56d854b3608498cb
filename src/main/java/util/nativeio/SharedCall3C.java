/*
 * Binds a single three-argument, int-returning function from the idp-shared native library through
 * JNA.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall3C extends Library {
    SharedCall3C INSTANCE = Native.loadLibrary("idp-shared", SharedCall3C.class);

    int _24ksh12t63KSkoYpzB5cnh(Object first, Object second, Object third);
}
