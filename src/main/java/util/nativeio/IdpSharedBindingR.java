/*
 * Exposes one idp-shared library function, loaded through JNA, that takes four objects and returns
 * an int status.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingR extends Library {
    static IdpSharedBindingR IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingR.class);

    int _EwD2zn8sX5VRF2qrTPV4srBbAsH7JdCAX7khczMUPXYw(Object obj, Object obj2, Object obj3, Object obj4);
}
