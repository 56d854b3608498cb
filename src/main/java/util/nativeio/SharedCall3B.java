/*
 * Loads the idp-shared library through JNA and binds one three-argument function returning int.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface SharedCall3B extends Library {
    SharedCall3B INSTANCE = Native.loadLibrary("idp-shared", SharedCall3B.class);

    int _7LNttRD6eBzMV8nDcs2QyoRkz1JGQKyYQYdRLwN6cydwWMnN4UHyXhJ(Object first, Object second, Object third);
}
