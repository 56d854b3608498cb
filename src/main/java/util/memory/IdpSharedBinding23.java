/*
 * Package-private JNA binding exposing one three-argument idp-shared call with an int result.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding23 extends Library {
    IdpSharedBinding23 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding23.class);

    int _N8uYUase6SMH7oryoUCCL4gXNZvUaHqG2(Object p1, Object p2, Object p3);
}
