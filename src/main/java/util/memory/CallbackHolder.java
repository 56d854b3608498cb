package util.memory;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: registers the callback through which the native library asks Java for the
 * device fingerprint (util.fingerprint.crypto.FingerprintCallback).
 */
public class CallbackHolder {

    public interface NativeLibrary extends Library {
        interface NativeCallback extends Callback {
            int callback(Pointer source, int sourceLength, Pointer input, int inputLength, Pointer output,
                    Pointer outputLength, int kind, int mode);
        }
    }

    private NativeLibrary.NativeCallback callback;

    public void setCallback(NativeLibrary.NativeCallback callback) {
        this.callback = callback;
    }

    public int readInt() throws IOException {
        if (callback == null) {
            throw new IOException("no callback set");
        }
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding18.INSTANCE._AUFaEesvDbAeKJowwBEmRfBb91RAYfd1D(result, callback);
        return result.getValue();
    }
}
