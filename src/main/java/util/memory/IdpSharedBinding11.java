/*
 * Maps one seven-argument idp-shared function through JNA, returning an int, visible only inside
 * util.memory.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding11 extends Library {
    IdpSharedBinding11 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding11.class);

    int _4EsQEyLGwVSEE8teEMMV1b(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
