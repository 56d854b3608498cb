/*
 * JNA binding to one two-argument function returning int from the idp-shared library.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall2B extends Library {
    SharedCall2B INSTANCE = Native.loadLibrary("idp-shared", SharedCall2B.class);

    int _DfQnnyFarJz3jwtxTC8BNt(Object first, Object second);
}
