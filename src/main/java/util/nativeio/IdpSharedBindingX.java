/*
 * Exposes one idp-shared library function, loaded through JNA, that takes three objects and
 * returns an int status.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingX extends Library {
    static IdpSharedBindingX IDP_LIB = Native.loadLibrary("idp-shared", IdpSharedBindingX.class);

    int _9ad9xav2vFU3QguDpyu1Q6MWFjfNaQiYSv7E5jdjdpd7(Object obj, Object obj2, Object obj3);
}
