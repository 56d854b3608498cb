/*
 * JNA binding to one five-argument function, returning int, exported by the idp-shared native
 * library through JNA.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall5A extends Library {
    SharedCall5A INSTANCE = Native.loadLibrary("idp-shared", SharedCall5A.class);

    int _Cd3cjfaT4UqKpvu6LCf95BoPTaB5fbW8Q(Object first, Object second, Object third, Object fourth, Object fifth);
}
