package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: opens a native PIN handle on a PIN key object
 * (util.pin.NativeBridge.openHandle).
 */
public class NativeBufferHolder {
    private PointerByReference handle;
    private Pointer key;
    private Pointer opened;

    public void allocateBuffers() {
        handle = new PointerByReference();
    }

    public void setPointer(Pointer key) {
        this.key = key;
    }

    public int readInt() throws IOException {
        if (handle == null || key == null) {
            throw new IOException("allocateBuffers() and setPointer() must run first");
        }
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingD.LIBRARY._En6k5KydLHFyJbVN7safAw1wpppcVUa8Q(result, handle, key);
        opened = handle.getValue();
        return result.getValue();
    }

    public Pointer getPointer() {
        return opened;
    }
}
