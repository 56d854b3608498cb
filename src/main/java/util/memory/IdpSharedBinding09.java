/*
 * Package-private JNA binding exposing one four-argument idp-shared function returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding09 extends Library {
    IdpSharedBinding09 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding09.class);

    int _KQXQD6aDkZpT6vU1b4oc9LkqTMbgYSruH(Object p1, Object p2, Object p3, Object p4);
}
