/*
 * Exposes one idp-shared library function, loaded through JNA, that takes five objects and returns
 * an int status.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingP extends Library {
    static IdpSharedBindingP IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingP.class);

    int _Cd3cjfaT4UqPRM3v7fwEEVwXZAe7s8LdY(Object obj, Object obj2, Object obj3, Object obj4, Object obj5);
}
