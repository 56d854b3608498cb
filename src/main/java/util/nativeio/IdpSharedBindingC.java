package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingC extends Library {

    IdpSharedBindingC library = Native.loadLibrary("idp-shared", IdpSharedBindingC.class);

    int _9ad9xav2vFU3QguDpyu1Q6FsAdayPTtvHmA2mCYp3nfA(Object paramA, Object paramB, Object paramC);

}
