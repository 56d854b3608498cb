package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: frees a native PIN key object (util.pin.NativeBridge.resetSession); the
 * native side writes its status into the result slot.
 */
public class NativeHandle3 {
    private Pointer object;

    public void bindPointer(Pointer object) {
        this.object = object;
    }

    public int readNativeInt() throws IOException {
        if (object == null) {
            throw new IOException("no native object set");
        }
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingB.LIBRARY._Gss9mxWU1ksyzFpEtFC3h4woLXPSky8A8(result, object);
        return result.getValue();
    }
}
