/*
 * Loads idp-shared via JNA and exposes one single-argument native call returning int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding26 extends Library {
    IdpSharedBinding26 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding26.class);

    int _7zVZrrdH5sdDsH6xq9H1BbTncXPQDz6ktfnGJZhffTdw(Object p1);
}
