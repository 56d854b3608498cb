/*
 * JNA binding to one two-argument, int-returning function exported by the idp-shared native
 * library.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall2D extends Library {
    SharedCall2D INSTANCE = Native.loadLibrary("idp-shared", SharedCall2D.class);

    int _Cd3cjfaT4UqHbfQjSPNcEJLyXgCFC5TG7(Object first, Object second);
}
