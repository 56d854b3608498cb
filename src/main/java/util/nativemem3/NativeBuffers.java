package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: tells whether a native PIN object is well formed
 * (util.pin.NativeBridge.isWellFormed); the native side writes the answer as a byte flag into the
 * result slot.
 */
public class NativeBuffers {
    private Pointer pin;

    public void writePointer(Pointer pin) {
        this.pin = pin;
    }

    public boolean readBoolean() throws IOException {
        if (pin == null) {
            throw new IOException("no PIN object set");
        }
        ByteByReference result = new ByteByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingB.LIBRARY._Gss9mxWU1ksyzFpEtFC3h4woLXPSky8A8(result, pin);
        return result.getValue() != 0;
    }
}
