/*
 * Loads idp-shared via JNA and exposes a single four-argument function that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding05 extends Library {
    IdpSharedBinding05 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding05.class);

    int _3Jgfue26WunuLvAFbZWX25dGbeVtGv75S(Object p1, Object p2, Object p3, Object p4);
}
