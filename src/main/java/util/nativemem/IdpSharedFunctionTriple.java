package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binding to a three-argument function of the idp-shared native library.
 */
interface IdpSharedFunctionTriple extends Library {
    IdpSharedFunctionTriple LIBRARY = Native.loadLibrary("idp-shared", IdpSharedFunctionTriple.class);

    int _YA1dvfMkQoLmBdcnFnVCj1uqgFcW6nVW(Object firstPayload, Object secondPayload, Object thirdPayload);
}
