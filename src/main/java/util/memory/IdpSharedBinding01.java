/*
 * Loads the idp-shared native library through JNA and exposes one five-argument int-returning
 * entry point.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding01 extends Library {
    IdpSharedBinding01 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding01.class);

    int _3PhRVUSvQamr8u3sSMggYjDUL4cjM7gBS(Object p1, Object p2, Object p3, Object p4, Object p5);
}
