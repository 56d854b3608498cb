package util.nativeio;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;

/**
 * Plain JNA calls of the token store for util.device.token.NativeBridge: each passes a result slot
 * and its arguments to one native function and returns what the native side wrote into the slot.
 */
public final class TokenFileCalls {
    private TokenFileCalls() {
    }

    /** Tells whether the secure store holds a file (util.device.token.NativeBridge.isPresent). */
    public static boolean isPresent(String path) {
        ByteByReference result = new ByteByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingM.IDP_LIB._U2RvyR59SXwCmibTvkjGGP(result, path);
        return result.getValue() != 0;
    }

    /** Releases a token record (util.device.token.NativeBridge.getStatus). */
    public static int getStatus(Pointer record) {
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingN.IDP_LIB._Cd3cjfaT4UqbEGcwwCWZBDkdbpP3xGYT8(result, record);
        return result.getValue();
    }
}
