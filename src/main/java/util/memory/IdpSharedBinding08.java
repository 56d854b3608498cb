/*
 * Loads idp-shared through JNA and maps one three-argument function, bound by its method name.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding08 extends Library {
    IdpSharedBinding08 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding08.class);

    int _3Jgfue26Wuo6TmeELr1jx2A6XHuKWCnDi(Object p1, Object p2, Object p3);
}
