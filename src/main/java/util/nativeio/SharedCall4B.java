/*
 * Loads the idp-shared library through JNA and exposes one four-argument function that returns an
 * int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall4B extends Library {
    SharedCall4B INSTANCE = Native.loadLibrary("idp-shared", SharedCall4B.class);

    int _9ad9xav2vFU3QguDpyu1Q5pXoBgpA9dyRfPcGzBjGSUv(Object first, Object second, Object third, Object fourth);
}
