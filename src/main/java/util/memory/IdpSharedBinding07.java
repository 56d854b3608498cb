/*
 * JNA view of idp-shared holding one single-argument native call that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding07 extends Library {
    IdpSharedBinding07 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding07.class);

    int _8mwu7kFB86euyaT1soc7ifrJGYYhPDw4w(Object p1);
}
