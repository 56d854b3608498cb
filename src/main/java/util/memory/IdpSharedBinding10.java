/*
 * JNA-loaded idp-shared instance with a single three-argument entry point returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding10 extends Library {
    IdpSharedBinding10 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding10.class);

    int _2hhFvpN1PJf5btWVjDxWWfHToLpg5HyEhF1dG1y6XLsf(Object p1, Object p2, Object p3);
}
