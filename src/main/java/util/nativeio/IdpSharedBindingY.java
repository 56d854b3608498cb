/*
 * Exposes one idp-shared library function, loaded through JNA, that takes three objects and
 * returns an int status.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingY extends Library {
    static IdpSharedBindingY IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingY.class);

    int _Cd3cjfaT4UqNuZnG5TtWkaAN9rGRXfSE1(Object obj, Object obj2, Object obj3);
}
