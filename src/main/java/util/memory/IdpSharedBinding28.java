/*
 * JNA view of idp-shared holding one three-argument entry point with an int result.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding28 extends Library {
    IdpSharedBinding28 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding28.class);

    int _SaaYqhc2kv5eQS5C6CPqAxB81rX9MetuzFtbqP5JNFt(Object p1, Object p2, Object p3);
}
