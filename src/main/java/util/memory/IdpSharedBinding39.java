/*
 * JNA-loaded idp-shared instance with a single three-argument function returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding39 extends Library {
    IdpSharedBinding39 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding39.class);

    int _BCa6c5bEgPt8FaA93VAuS5QHGmxP1iuvw(Object p1, Object p2, Object p3);
}
