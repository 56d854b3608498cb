package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingB extends Library {

    IdpSharedBindingB library = Native.loadLibrary("idp-shared", IdpSharedBindingB.class);

    int _DpyeEcyKbppXmdMXryLK9w(Object paramA, Object paramB, Object paramC);

}
