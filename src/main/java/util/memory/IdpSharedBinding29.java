/*
 * Public JNA binding, usable outside util.memory, to one four-argument idp-shared function
 * returning int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding29 extends Library {
    IdpSharedBinding29 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding29.class);

    int _485a2wdgkUNB5912LEdAfj(Object p1, Object p2, Object p3, Object p4);
}
