/*
 * JNA binding to one four-argument, int-returning function exported by the idp-shared native
 * library.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall4D extends Library {
    SharedCall4D INSTANCE = Native.loadLibrary("idp-shared", SharedCall4D.class);

    int _Cd3cjfaT4UqPRM3v7fwEEW6r7vu79tgda(Object first, Object second, Object third, Object fourth);
}
