/*
 * JNA binding, visible only inside util.memory, to one five-argument int-returning idp-shared
 * function.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding03 extends Library {
    IdpSharedBinding03 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding03.class);

    int _R2KnDcxvFjGUaR1cTGK1yk(Object p1, Object p2, Object p3, Object p4, Object p5);
}
