/*
 * JNA-loaded idp-shared instance exposing one four-argument native call that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding17 extends Library {
    IdpSharedBinding17 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding17.class);

    int _L7mUqYUQ9399j5bhdpnPBbFr2cMf7XgyQ(Object p1, Object p2, Object p3, Object p4);
}
