/*
 * Binds, through JNA, one two-argument function returning an int from the idp-shared native
 * library.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingI extends Library {
    IdpSharedBindingI LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingI.class);

    int _EzJNCd7C4zte2tJhkNV1iUotaPmyebF7b(Object first, Object second);
}
