/*
 * Package-private JNA binding to a single three-argument idp-shared function returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding27 extends Library {
    IdpSharedBinding27 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding27.class);

    int _SaaYqhc2kv9QJiPtz4d6ynFhquE3VCdYYJFDbTZ69zE(Object p1, Object p2, Object p3);
}
