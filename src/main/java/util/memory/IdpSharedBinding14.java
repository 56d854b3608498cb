/*
 * JNA view of idp-shared offering one three-argument entry point, bound by method name.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding14 extends Library {
    IdpSharedBinding14 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding14.class);

    int _KtGpiBpRci4fZtkfPrcrAGsRsyKa3D5GWPpFGh41bM39oG8BvuiVh6(Object p1, Object p2, Object p3);
}
