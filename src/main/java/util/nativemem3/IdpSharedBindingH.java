/*
 * Exposes one three-argument, int-returning function from the idp-shared library through a JNA
 * binding.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingH extends Library {
    IdpSharedBindingH LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingH.class);

    int _HQ38T9VjVMign41bXsnpZntNzmPfLPnde(Object first, Object second, Object third);
}
