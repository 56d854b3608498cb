package util.nativemem3;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The binding that {@link NativeBuffer#readInt()} calls (symbol and argument count as named there).
 */
interface NativeBridge extends Library {
    NativeBridge instance = Native.loadLibrary("idp-shared", NativeBridge.class);

    int _HQ38T9VjVMign41bXsnpZnWVU9L2mB7T1(Object first, Object second, Object third, Object fourth, Object fifth,
            Object sixth);
}
