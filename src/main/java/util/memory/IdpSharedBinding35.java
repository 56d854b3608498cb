/*
 * Package-private JNA binding to one two-argument idp-shared function with an int result.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding35 extends Library {
    IdpSharedBinding35 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding35.class);

    int _Gss9mxWU1kt9xrB3TEiXPi8GQcwnTEw4K(Object p1, Object p2);
}
