package util.nativemem3;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: copies a native PIN key object's bytes into a buffer of the caller's size
 * (util.pin.NativeBridge.fillBuffer).
 */
public class NativeBuffer3 {
    private Memory buffer;
    private Pointer key;

    public void writeBytes(byte[] bytes) {
        buffer = new Memory(Math.max(1, bytes.length));
        buffer.write(0, bytes, 0, bytes.length);
    }

    public void bindPointer(Pointer key) {
        this.key = key;
    }

    public int readInt() throws IOException {
        if (buffer == null || key == null) {
            throw new IOException("writeBytes() and bindPointer() must run first");
        }
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingA.LIBRARY._MvnZQKeVq7x1EMJfGqybbGg74szSJ7ohf(result, key, buffer);
        return result.getValue();
    }

    public byte[] readBytes() throws IOException {
        if (buffer == null) {
            throw new IOException("writeBytes() was not called");
        }
        return buffer.getByteArray(0, (int) buffer.size());
    }
}
