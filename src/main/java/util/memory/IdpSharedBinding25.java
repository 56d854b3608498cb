/*
 * Maps one three-argument idp-shared function through JNA, visible only within util.memory.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding25 extends Library {
    IdpSharedBinding25 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding25.class);

    int _HXEFKZ3iqnXnHD8T3fHoq5(Object p1, Object p2, Object p3);
}
