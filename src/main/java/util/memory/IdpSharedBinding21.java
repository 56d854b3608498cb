/*
 * JNA view of idp-shared with a single five-argument entry point returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding21 extends Library {
    IdpSharedBinding21 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding21.class);

    int _NoGu4tgQuPidc9uopBhKYjVKsx4xxxEBZ(Object p1, Object p2, Object p3, Object p4, Object p5);
}
