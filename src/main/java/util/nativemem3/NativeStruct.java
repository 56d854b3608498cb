package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: tells whether a PIN is one repeated digit (util.pin.NativeBridge.isUniform);
 * the native side writes the answer as a byte flag into the result slot.
 */
public class NativeStruct {
    private Pointer pin;

    public void writePointer(Pointer pin) {
        this.pin = pin;
    }

    public boolean isAttached() throws IOException {
        if (pin == null) {
            throw new IOException("no PIN object set");
        }
        ByteByReference result = new ByteByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingE.LIBRARY._EzJNCd7C4ztiu1uqd7G9zYv4TtwUtWFo4(result, pin);
        return result.getValue() != 0;
    }
}
