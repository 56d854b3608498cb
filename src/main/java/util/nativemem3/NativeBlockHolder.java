package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: tells whether a PIN reads the same backwards
 * (util.pin.NativeBridge.isPalindrome); the native side writes the answer as a byte flag into the
 * result slot.
 */
public class NativeBlockHolder {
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
        IdpSharedBindingF.LIBRARY._EzJNCd7C4ztUqSMTaXQfQmBjwBVGQN9SD(result, pin);
        return result.getValue() != 0;
    }
}
