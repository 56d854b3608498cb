/*
 * Loads idp-shared via JNA and exposes a single five-argument function that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding34 extends Library {
    IdpSharedBinding34 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding34.class);

    int _485a2wdgkUMxJrE8jurisT(Object p1, Object p2, Object p3, Object p4, Object p5);
}
