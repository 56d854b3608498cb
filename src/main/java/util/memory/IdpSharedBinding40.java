/*
 * Maps one five-argument idp-shared function through JNA, returning an int, visible only inside
 * util.memory.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding40 extends Library {
    IdpSharedBinding40 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding40.class);

    int _beYsf2rmcjyXRFjuktzaRqre5MUSScLm(Object p1, Object p2, Object p3, Object p4, Object p5);
}
