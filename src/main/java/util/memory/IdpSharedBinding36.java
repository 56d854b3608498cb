/*
 * JNA view of idp-shared offering a single three-argument entry point that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding36 extends Library {
    IdpSharedBinding36 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding36.class);

    int _2hhFvpN1PJeqTd7UbXNUqAqLJ3AH17Km7KapoHWKAjLM(Object p1, Object p2, Object p3);
}
