package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedSingle extends Library{
	IdpSharedSingle instance = Native.loadLibrary("idp-shared", IdpSharedSingle.class);
	int _CQNSdKsFgiQ(Object o);
}
