/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int status.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingO extends Library {
    static IdpSharedBindingO IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingO.class);

    int _9ad9xav2vFTzHbUgguBsqH2e7sBxT7U2Ko5Y57x4awfR(Object obj, Object obj2);
}
