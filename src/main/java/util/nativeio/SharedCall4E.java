/*
 * Loads the idp-shared library with JNA and maps one four-argument function returning int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall4E extends Library {
    SharedCall4E INSTANCE = Native.loadLibrary("idp-shared", SharedCall4E.class);

    int _PWBWScc7zRWrBEGd9AYqjADnqvjsXdkPubYeYnBgRdF(Object first, Object second, Object third, Object fourth);
}
