/*
 * Maps one three-argument idp-shared call through JNA, returning int, package-private.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding33 extends Library {
    IdpSharedBinding33 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding33.class);

    int _485a2wdgkUMw4jieszJwxr(Object p1, Object p2, Object p3);
}
