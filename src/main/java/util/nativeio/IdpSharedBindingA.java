package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBindingA extends Library {

    IdpSharedBindingA library = Native.loadLibrary("idp-shared", IdpSharedBindingA.class);

    int _7LNttRD6eBzPnq5fxcDLrzJhw7wLtAqt8vKrD639HbLNJniAuMGq6oF(Object callbackPtr, Object staticPtr, Object param3, Object param4, Object param5);

}
