package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The binding that {@link NativeStruct#isValid()} calls (symbol and argument count as named there).
 */
interface IdpLibH extends Library {
    IdpLibH instance = Native.loadLibrary("idp-shared", IdpLibH.class);

    int _GHCTPQZAz7vPP6G2DNLeGnVoeAcAqno8E(Object first, Object second);
}
