/*
 * Loads idp-shared through JNA and maps one three-argument function, bound by its method name.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding37 extends Library {
    IdpSharedBinding37 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding37.class);

    int _8dmpoLxUjvwZG4E4CuZ1TYPaVMryCgdV3(Object p1, Object p2, Object p3);
}
