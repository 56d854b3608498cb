package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingD extends Library {

    IdpSharedBindingD library = Native.loadLibrary("idp-shared", IdpSharedBindingD.class);

    int _C5FdwPQRMrtKfKFPjrXqVB(Object dataPtr, Object destPtr);

}
