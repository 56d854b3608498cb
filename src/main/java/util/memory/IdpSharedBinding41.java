/*
 * Loads idp-shared via JNA and exposes one two-argument native call returning int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding41 extends Library {
    IdpSharedBinding41 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding41.class);

    int _Gss9mxWU1kt4wf15Waf4Bvqp2dEtwU8Ju(Object p1, Object p2);
}
