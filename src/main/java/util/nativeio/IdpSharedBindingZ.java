/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingZ extends Library {
    static IdpSharedBindingZ IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingZ.class);

    int _DfQnnyFarJz1BQ972nMDVf(Object obj, Object obj2);
}
