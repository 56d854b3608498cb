package util.platform.jna.bridge;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.nativemem.NativeBlock;

public class NativeMemoryReleaser {
    public static NativeMemoryReleaser instance = new NativeMemoryReleaser();

    private NativeMemoryReleaser() {}

    /**
     * <p>Release the memory pointed by the supplied {@code pointer}. An
     * {@link IOException} while releasing is ignored.
     *
     * @param pointer the pointer to release
     */
    public void release(Pointer pointer) {
        try {
            NativeBlock nativeBlock = new NativeBlock();
            nativeBlock.storePointer(pointer);
            nativeBlock.readNativeInt();
            nativeBlock.disposeBuffers();
        } catch (IOException e) {
            // ignored
        }
    }
}
