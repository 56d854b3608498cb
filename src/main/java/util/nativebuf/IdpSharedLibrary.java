/*
 * Exposes one four-argument native function from the idp-shared library through JNA, loaded once
 * into INSTANCE.
 */
package util.nativebuf;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibrary extends Library {
  IdpSharedLibrary INSTANCE = Native.loadLibrary("idp-shared", IdpSharedLibrary.class);

  // name is the exported native symbol
  int _NfP6z1DeA5cubBAidiF4FjmbLBogpJYHQ(
    Object arg1, Object arg2, Object arg3, Object arg4
  );
}
