/*
 * Package-private JNA binding to a single three-argument idp-shared function that returns an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding13 extends Library {
    IdpSharedBinding13 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding13.class);

    int _KtGpiBpRci1thW7QcBtvPcMNLNZhRkDpdqyaL49ARDSyEpSWuMuxUK(Object p1, Object p2, Object p3);
}
