/*
 * Package-private JNA binding exposing one three-argument idp-shared call returning int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding38 extends Library {
    IdpSharedBinding38 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding38.class);

    int _AaEucXvGDGetMrzoKAU977(Object p1, Object p2, Object p3);
}
