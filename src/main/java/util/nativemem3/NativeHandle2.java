package util.nativemem3;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: tells whether two native PIN objects hold the same PIN
 * (util.pin.NativeBridge.isIdentical); the answer is a byte flag in the result slot.
 */
public class NativeHandle2 {
    private Pointer first;
    private Pointer second;

    public void attachPointer(Pointer first) {
        this.first = first;
    }

    public void attachSecondaryPointer(Pointer second) {
        this.second = second;
    }

    public boolean readFlag() throws IOException {
        if (first == null || second == null) {
            throw new IOException("both PIN objects must be set");
        }
        ByteByReference result = new ByteByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingH.LIBRARY._HQ38T9VjVMign41bXsnpZntNzmPfLPnde(result, first, second);
        return result.getValue() != 0;
    }
}
