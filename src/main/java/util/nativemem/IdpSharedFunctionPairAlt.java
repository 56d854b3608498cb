package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binding to a two-argument function of the idp-shared native library.
 */
interface IdpSharedFunctionPairAlt extends Library {
    IdpSharedFunctionPairAlt LIBRARY = Native.loadLibrary("idp-shared", IdpSharedFunctionPairAlt.class);

    int _QVyRGUzrB1gKaVAVg9pph6(Object firstPayload, Object secondPayload);
}
