/*
 * Binds, through JNA, one int-returning function with four arguments from the idp-shared native
 * library.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingC extends Library {
    IdpSharedBindingC LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingC.class);

    int _Pvqh2WuDrZ4AR2Cehsv47oiUgAmeDJGPU(Object first, Object second, Object third, Object fourth);
}
