/*
 * Maps one three-argument native function from the idp-shared library through JNA, returning its
 * int result.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingD extends Library {
    IdpSharedBindingD LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingD.class);

    int _En6k5KydLHFyJbVN7safAw1wpppcVUa8Q(Object first, Object second, Object third);
}
