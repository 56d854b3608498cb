/*
 * Loads idp-shared through JNA and maps a single two-argument function that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding30 extends Library {
    IdpSharedBinding30 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding30.class);

    int _6jvE2QzWEhjapEQkshretLQ4mJf9BqAgLR96DLsxnums(Object p1, Object p2);
}
