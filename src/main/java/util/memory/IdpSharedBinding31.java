/*
 * Package-private JNA binding exposing one seven-argument idp-shared call, bound by method name.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding31 extends Library {
    IdpSharedBinding31 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding31.class);

    int _3PhRVUSvQamutdqNkTKrcYxq5ip2zVpUQ(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
