/*
 * Exposes one idp-shared library function, loaded through JNA, that takes three objects and
 * returns an int status.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingV extends Library {
    static IdpSharedBindingV IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingV.class);

    int _9XBTrgUgELHKkK4vZEdjVXA8vNMh8GCmH(Object obj, Object obj2, Object obj3);
}
