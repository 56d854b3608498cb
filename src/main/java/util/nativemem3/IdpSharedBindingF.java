/*
 * Exposes one two-argument, int-returning function from the idp-shared library through a JNA
 * binding.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingF extends Library {
    IdpSharedBindingF LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingF.class);

    int _EzJNCd7C4ztUqSMTaXQfQmBjwBVGQN9SD(Object first, Object second);
}
