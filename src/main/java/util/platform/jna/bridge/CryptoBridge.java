package util.platform.jna.bridge;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

// Stand-in binding known only through NativeOperations; the native functions' names are the stand-in's choice.
interface CryptoBridge extends Library {
    CryptoBridge INSTANCE = Native.load("idp-shared", CryptoBridge.class);

    int allocate(Pointer context, PointerByReference handle);

    int process(Pointer handle, Pointer auth, byte[] input, int inputLength, byte[] ciphertext, int ciphertextLength,
                byte[] rest, int restLength, byte[] output, int[] outputLength);

    int transformChunk(Pointer handle, Pointer auth, byte[] input, int inputLength, byte[] output, int[] outputLength);

    int finish(Pointer handle, Pointer auth, byte[] output, int[] outputLength);

    int transformBlock(Pointer handle, Pointer auth, byte[] input, int[] inputLengths, int count,
                       byte[] output, int[] outputLength);
}
