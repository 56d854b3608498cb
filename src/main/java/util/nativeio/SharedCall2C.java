/*
 * Binds a single two-argument, int-returning function from the idp-shared library through JNA.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall2C extends Library {
    SharedCall2C INSTANCE = Native.loadLibrary("idp-shared", SharedCall2C.class);

    int _6UhLhuzHbxo(Object first, Object second);
}
