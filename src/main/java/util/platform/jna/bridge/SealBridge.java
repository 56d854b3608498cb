package util.platform.jna.bridge;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

// Stand-in binding known only through NativeContext; the native function's name is the stand-in's choice.
interface SealBridge extends Library {
    SealBridge INSTANCE = Native.load("idp-shared", SealBridge.class);

    int sealWithTag(Pointer store, Pointer key, byte[] aad, int aadLength, byte[] nonce, int nonceLength,
                    byte[] associatedData, int associatedDataLength, Byte keyManagementKey,
                    byte[] cipheredData, int cipheredDataLength, byte security, Byte desiredTagLength,
                    PointerByReference handle);
}
