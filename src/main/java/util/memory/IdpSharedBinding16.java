/*
 * Package-private JNA binding to one three-argument idp-shared function with an int result.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding16 extends Library {
    IdpSharedBinding16 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding16.class);

    int _5AKvUgfFvxTJ5HK3QPtPq3hG6N7t6oYCtTLxgLuUpT8hzNtNsAQSoHN(Object p1, Object p2, Object p3);
}
