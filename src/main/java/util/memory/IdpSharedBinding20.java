/*
 * Package-private JNA binding to one three-argument idp-shared function that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding20 extends Library {
    IdpSharedBinding20 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding20.class);

    int _4kFxKYx8fA4CZE3rdU46QuNhMKCaSF1K7(Object p1, Object p2, Object p3);
}
