package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: tells whether a native PIN's length lies outside [minimum, maximum]
 * (util.pin.NativeBridge.isLengthInvalid); the answer is a byte flag in the result slot.
 */
public class NativeMemory {
    private Pointer pin;
    private int minimum;
    private int maximum;

    public void storePointer(Pointer pin) {
        this.pin = pin;
    }

    public void storeInt(int minimum) {
        this.minimum = minimum;
    }

    public void storeCount(int maximum) {
        this.maximum = maximum;
    }

    public boolean checkState() throws IOException {
        if (pin == null) {
            throw new IOException("no PIN object set");
        }
        ByteByReference result = new ByteByReference();
        // Which four-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingC.LIBRARY._Pvqh2WuDrZ4AR2Cehsv47oiUgAmeDJGPU(result, pin, minimum, maximum);
        return result.getValue() != 0;
    }
}
