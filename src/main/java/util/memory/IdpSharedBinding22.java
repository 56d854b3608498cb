/*
 * Loads idp-shared through JNA and maps one three-argument function, bound by its method name.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding22 extends Library {
    IdpSharedBinding22 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding22.class);

    int _L7mUqYUQ938o9nmnM7BjHfd2m5u9NEUe6(Object p1, Object p2, Object p3);
}
