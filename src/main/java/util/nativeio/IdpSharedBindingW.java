/*
 * Exposes one idp-shared library function, loaded through JNA, that takes six objects and returns
 * an int result to the caller.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingW extends Library {
    static IdpSharedBindingW IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingW.class);

    int _7LNttRD6eBzPnq5fxcDLrzJhw7wLtAqt8f3KNdnGX3LeNeRqDrL32B7(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6);
}
