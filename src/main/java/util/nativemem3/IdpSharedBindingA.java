/*
 * Binds, through JNA, one int-returning function with three arguments from the idp-shared native
 * library.
 */
package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingA extends Library {
    IdpSharedBindingA LIBRARY = Native.loadLibrary("idp-shared", IdpSharedBindingA.class);

    int _MvnZQKeVq7x1EMJfGqybbGg74szSJ7ohf(Object first, Object second, Object third);
}
