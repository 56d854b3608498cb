/*
 * Binds, through JNA, one int-returning function with a single argument from the idp-shared native
 * library.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingG extends Library {
    IdpSharedBindingG LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingG.class);

    int _DkBTj4BRKbbyREyEHwpkfuh7KGuMUikYw(Object first);
}
