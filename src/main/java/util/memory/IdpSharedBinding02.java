/*
 * Package-private JNA view of idp-shared with a single three-argument function returning an int.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding02 extends Library {
    IdpSharedBinding02 INSTANCE = Native.loadLibrary("idp-shared", IdpSharedBinding02.class);

    int _G6UAy4G1G5MW9u5zMDZzm3o3zsS5wJQdRodHtcrXVs2y(Object p1, Object p2, Object p3);
}
