/*
 * Loads idp-shared via JNA and exposes a single three-argument int-returning call.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding19 extends Library {
    IdpSharedBinding19 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding19.class);

    int _GJ5BSbK7wmyNetuDqN6kYk(Object p1, Object p2, Object p3);
}
