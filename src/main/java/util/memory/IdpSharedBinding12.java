/*
 * Loads idp-shared via JNA and exposes one three-argument native call with an int result.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding12 extends Library {
    IdpSharedBinding12 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding12.class);

    int _3Jgfue26Wunnn7vWcJ6dVhHDqM9UWS3kP(Object p1, Object p2, Object p3);
}
