package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedQuad extends Library{
	IdpSharedQuad instance = Native.loadLibrary("idp-shared", IdpSharedQuad.class);
	int _9ad9xav2vFU3QguDpyu1Q6FLtz6bhgQqDK92AQXMbaer(Object o1, Object o2, Object o3, Object o4);
}
