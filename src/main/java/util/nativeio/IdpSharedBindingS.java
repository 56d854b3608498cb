/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingS extends Library {
    static IdpSharedBindingS IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingS.class);

    int _3UUsfCGDQCBiXJ6nDeYJvEB979qbPNSgi(Object obj, Object obj2);
}
