/*
 * Maps one three-argument native call of idp-shared, returning int, through a JNA-loaded instance.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding04 extends Library {
    IdpSharedBinding04 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding04.class);

    int _2JVUiEpN6WLDeCuTpcvVD9(Object p1, Object p2, Object p3);
}
