/*
 * Maps one two-argument idp-shared function through JNA, returning an int, package-private.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding18 extends Library {
    IdpSharedBinding18 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding18.class);

    int _AUFaEesvDbAeKJowwBEmRfBb91RAYfd1D(Object p1, Object p2);
}
