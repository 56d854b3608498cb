/*
 * Exposes one idp-shared library function, loaded through JNA, that takes two objects and returns
 * an int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingQ extends Library {
    static IdpSharedBindingQ IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingQ.class);

    int _Cd3cjfaT4UqeoYquCDrdWeqXQE7LSasUk(Object obj, Object obj2);
}
