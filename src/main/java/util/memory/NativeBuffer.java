package util.memory;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: re-wraps a token's stored key under a new PIN, given the token's storage
 * handle, its device key handle and the old and new PIN objects (util.pin.ops.PinNativeBridge).
 */
public class NativeBuffer {
    private Pointer storage;
    private Pointer deviceKey;
    private Pointer oldPin;
    private Pointer newPin;

    public void setDataPointer(Pointer storage) {
        this.storage = storage;
    }

    public void setSlotPointer(Pointer deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setCursorPointer(Pointer oldPin) {
        this.oldPin = oldPin;
    }

    public void setShadowPointer(Pointer newPin) {
        this.newPin = newPin;
    }

    public int readInt() throws IOException {
        if (storage == null || deviceKey == null || oldPin == null || newPin == null) {
            throw new IOException("all four handles must be set");
        }
        IntByReference result = new IntByReference();
        // Which five-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding40.INSTANCE._beYsf2rmcjyXRFjuktzaRqre5MUSScLm(result, storage, deviceKey, oldPin, newPin);
        return result.getValue();
    }
}
