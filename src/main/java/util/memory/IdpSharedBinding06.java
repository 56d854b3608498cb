/*
 * Package-private JNA binding to one three-argument idp-shared function with an int result.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding06 extends Library {
    IdpSharedBinding06 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding06.class);

    int _GJ5BSbK7wmyduX8A7tWhnr(Object p1, Object p2, Object p3);
}
