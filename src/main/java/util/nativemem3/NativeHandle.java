package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: tells whether a PIN is a series of consecutive digits
 * (util.pin.NativeBridge.isSeries); the native side writes the answer as a byte flag into the
 * result slot.
 */
public class NativeHandle {
    private Pointer pin;

    public void storePointer(Pointer pin) {
        this.pin = pin;
    }

    public boolean isReady() throws IOException {
        if (pin == null) {
            throw new IOException("no PIN object set");
        }
        ByteByReference result = new ByteByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingI.LIBRARY._EzJNCd7C4zte2tJhkNV1iUotaPmyebF7b(result, pin);
        return result.getValue() != 0;
    }
}
