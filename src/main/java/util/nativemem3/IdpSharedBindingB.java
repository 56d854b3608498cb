/*
 * Binds, through JNA, one int-returning function with two arguments from the idp-shared native
 * library.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingB extends Library {
    IdpSharedBindingB LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingB.class);

    int _Gss9mxWU1ksyzFpEtFC3h4woLXPSky8A8(Object first, Object second);
}
