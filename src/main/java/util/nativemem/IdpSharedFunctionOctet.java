package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binding to an eight-argument function of the idp-shared native library.
 */
interface IdpSharedFunctionOctet extends Library {
    IdpSharedFunctionOctet LIBRARY = Native.loadLibrary("idp-shared", IdpSharedFunctionOctet.class);

    int _L2XZBjoHbnyuzwb5gHSd3PVTjcCFPkRSC(Object firstPayload, Object secondPayload, Object thirdPayload, Object fourthPayload, Object fifthPayload, Object sixthPayload, Object seventhPayload, Object eighthPayload);
}
