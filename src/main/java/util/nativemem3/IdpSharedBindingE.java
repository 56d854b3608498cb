/*
 * Maps one two-argument native function from the idp-shared library through JNA, returning an int.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingE extends Library {
    IdpSharedBindingE LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingE.class);

    int _EzJNCd7C4ztiu1uqd7G9zYv4TtwUtWFo4(Object first, Object second);
}
