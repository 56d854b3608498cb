/*
 * JNA binding to one four-argument, int-returning function exported by the idp-shared native
 * library.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall4A extends Library {
    SharedCall4A INSTANCE = Native.loadLibrary("idp-shared", SharedCall4A.class);

    int _PEdRoFk3HUP4D8rZTuNkCC(Object first, Object second, Object third, Object fourth);
}
