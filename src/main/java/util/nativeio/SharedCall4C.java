/*
 * Binds a single four-argument, int-returning function from the idp-shared native library through
 * JNA's interface mapping.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall4C extends Library {
    SharedCall4C INSTANCE = Native.loadLibrary("idp-shared", SharedCall4C.class);

    int _15G9x6qdYhsc4BVdtwAjshiuqFWiNX1ca(Object first, Object second, Object third, Object fourth);
}
