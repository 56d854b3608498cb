package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: creates a native PIN session and hands back its handle
 * (util.pin.NativeBridge.createSession).
 */
public class NativeBuffer2 {
    private PointerByReference handle;
    private Pointer created;

    public void allocate() {
        handle = new PointerByReference();
    }

    public int readInt() throws IOException {
        if (handle == null) {
            throw new IOException("allocate() was not called");
        }
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingB.LIBRARY._Gss9mxWU1ksyzFpEtFC3h4woLXPSky8A8(result, handle);
        created = handle.getValue();
        return result.getValue();
    }

    public Pointer getPointer() {
        return created;
    }
}
