package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binding to a five-argument function of the idp-shared native library.
 */
interface IdpSharedFunctionQuint extends Library {
    IdpSharedFunctionQuint LIBRARY = Native.loadLibrary("idp-shared", IdpSharedFunctionQuint.class);

    int _Smm1KwaVWWL8a8yK54meBx(Object firstPayload, Object secondPayload, Object thirdPayload, Object fourthPayload, Object fifthPayload);
}
