/*
 * JNA binding to one two-argument, int-returning function exported by the idp-shared native
 * library.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall2A extends Library {
    SharedCall2A INSTANCE = Native.loadLibrary("idp-shared", SharedCall2A.class);

    int _LMxJwxXzd215Sx4oawjunYxyiQd4NGuZB(Object first, Object second);
}
