/*
 * Exposes a second four-argument native function from the same idp-shared library through JNA,
 * loaded into INSTANCE.
 */
package util.nativebuf;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibraryAlt extends Library {
  IdpSharedLibraryAlt INSTANCE = Native.loadLibrary("idp-shared", IdpSharedLibraryAlt.class);

  // name is the exported native symbol
  int _NfP6z1DeA5cXt7GLP1z9V9ndVcaUEr62b (
    Object arg1, Object arg2, Object arg3, Object arg4
  );
}
