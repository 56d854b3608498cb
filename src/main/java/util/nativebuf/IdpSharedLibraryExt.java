/*
 * Exposes a seven-argument native function from the idp-shared library through JNA, with the
 * library loaded into the shared INSTANCE.
 */
package util.nativebuf;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibraryExt extends Library {
  IdpSharedLibraryExt INSTANCE = Native.loadLibrary("idp-shared", IdpSharedLibraryExt.class);

  // name is the exported native symbol
  int _5CiaHm3ZgJ695YdWeYfpQvu3HNdnKpr7U (
    Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
    Object arg6, Object arg7
  );
}
