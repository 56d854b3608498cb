/*
 * JNA-loaded idp-shared instance with one three-argument native function returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding32 extends Library {
    IdpSharedBinding32 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding32.class);

    int _8dmpoLxUjvwAkyjDV9RA1VT57JxC7Xac1(Object p1, Object p2, Object p3);
}
