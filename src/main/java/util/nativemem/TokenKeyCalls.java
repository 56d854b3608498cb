package util.nativemem;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Plain JNA calls of the token store for util.device.token.NativeBridge: each passes a result slot
 * and its arguments to one native function and returns what the native side wrote into the slot.
 */
public final class TokenKeyCalls {
    private TokenKeyCalls() {
    }

    /** Wraps a token key under a PIN and a random factor (util.device.token.NativeBridge.transferData). */
    public static int transferData(Pointer session, Pointer pin, byte[] data, int dataLength, byte[] factor, int factorLength) {
        IntByReference result = new IntByReference();
        // Which seven-argument function of idp-shared does this is the stand-in's choice.
        IdpLibrary7.library._Smm1KwaVWWLSo81Qs6rKSN(result, session, pin, data, dataLength, factor, factorLength);
        return result.getValue();
    }

    /** Releases a token key handle (util.device.token.NativeBridge.getState). */
    public static int getState(Pointer key) {
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedFunctionPairAlt.LIBRARY._QVyRGUzrB1gKaVAVg9pph6(result, key);
        return result.getValue();
    }

    /** Opens the key handle of the named token (util.device.token.NativeBridge.openKey). */
    public static int openKey(PointerByReference key, String name, byte[] customData, int customLength) {
        IntByReference result = new IntByReference();
        // Which five-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedFunctionQuint.LIBRARY._Smm1KwaVWWL8a8yK54meBx(result, key, name, customData, customLength);
        return result.getValue();
    }
}
