/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingN extends Library {
    static IdpSharedBindingN IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingN.class);

    int _Cd3cjfaT4UqbEGcwwCWZBDkdbpP3xGYT8(Object obj, Object obj2);
}
