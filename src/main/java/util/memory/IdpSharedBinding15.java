/*
 * Loads idp-shared through JNA and maps a single four-argument function returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding15 extends Library {
    IdpSharedBinding15 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding15.class);

    int _F2Q8SjfKJL7nxcwYh1jpAKL9HaWpn43Kh(Object p1, Object p2, Object p3, Object p4);
}
