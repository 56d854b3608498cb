/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingT extends Library {
    static IdpSharedBindingT IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingT.class);

    int _Cd3cjfaT4UqZtuEeLHJcZs39smg936bGA(Object obj, Object obj2);
}
