package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binding to a two-argument function of the idp-shared native library.
 */
interface IdpSharedFunctionPair extends Library {
    IdpSharedFunctionPair LIBRARY = Native.loadLibrary("idp-shared", IdpSharedFunctionPair.class);

    int _KxFg3nbC2dmSsCDYGQHco(Object firstPayload, Object secondPayload);
}
