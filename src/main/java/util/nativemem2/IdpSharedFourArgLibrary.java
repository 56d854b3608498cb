/*
 * A JNA binding to a four-argument function of the idp-shared library, loaded into INSTANCE when
 * the interface is initialised; it takes Object arguments and returns an int.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

 interface IdpSharedFourArgLibrary extends Library {
        IdpSharedFourArgLibrary INSTANCE = Native.loadLibrary("idp-shared", IdpSharedFourArgLibrary.class);

        int _83GRp1fHQTXy9Q7iUzAdaaGFGjTe5rTuz(Object sessionScratchPointerPointerPlaceHolder, Object hmacKeyLength, Object sessionScratchByteBufferPlaceHolder, Object parcelIntSize);
    }
