/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingM extends Library {
    static IdpSharedBindingM IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingM.class);

    int _U2RvyR59SXwCmibTvkjGGP(Object obj, Object obj2);
}
