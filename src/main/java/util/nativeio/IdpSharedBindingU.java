/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingU extends Library {
    static IdpSharedBindingU IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingU.class);

    int _Cd3cjfaT4UqfGMFvsHVFx3p87PonJjQVL(Object obj, Object obj2);
}
