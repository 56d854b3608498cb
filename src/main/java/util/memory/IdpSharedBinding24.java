/*
 * JNA-loaded idp-shared instance offering a single three-argument function that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding24 extends Library {
    IdpSharedBinding24 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding24.class);

    int _KQXQD6aDkZpVatBQjLDymvWK6VzUSJdPN(Object p1, Object p2, Object p3);
}
