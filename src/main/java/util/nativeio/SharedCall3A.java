/*
 * JNA binding to one three-argument, int-returning function exported by the idp-shared native
 * library.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall3A extends Library {
    SharedCall3A INSTANCE = Native.loadLibrary("idp-shared", SharedCall3A.class);

    int _Cd3cjfaT4UqmnKUrnXYVKBtPeTXPczxMB(Object first, Object second, Object third);
}
