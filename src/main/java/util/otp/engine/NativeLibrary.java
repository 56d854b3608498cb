package util.otp.engine;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA binding of the idp-shared native library.
 */
public interface NativeLibrary extends Library{
    public static final NativeLibrary INSTANCE = Native.loadLibrary("idp-shared", NativeLibrary.class);

    public void WRBgsQ7MBlNsK5VUFB(Object nsCallback, Object callback, Object arg);
}
