/*
 * Runs a one-time verification of a token through the shared SignatureVerifier. initialize first
 * checks whether the engine's native handle already reports valid and refuses to go on if so.
 * Otherwise it verifies the engine handle, the key-info handle and the authenticator's pin
 * pointer, and hands the status to MessageTable. The static guard and shadowGuard values are
 * recomputed at each step but do not affect what decrypt or initialize produce. initSeed runs
 * first in the static initializer, so the decoding key is set before any decrypt call.
 */
package util.idp.session;

import com.welrotec.idp.mobile.core.IdpException;

import util.fingerprint.crypto.DeviceHandle;
import util.device.token.crypto.BlobStorage;
import util.device.MessageTable;
import util.device.SecureCodec;
import util.pin.PinAuthenticator;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;

public class SessionHandler {
    // Obfuscation counters
    private static int guard = 1;
    // Key for the string decoding in decrypt
    private static long str;
    private static SignatureVerifier verifier;
    private static int shadowGuard;

    protected CardEngine engine;
    protected TokenKeyInfo keyInfo;

    static {
        initSeed();
        verifier = SignatureVerifier.INSTANCE;
        int g = guard;
        // (g ^ 18) + ((g & 18) << 1) equals g + 18, and ~sum + (sum << 1) equals sum - 1. With
        // guard at 1, sum is 19, mixed is 18 and shadowGuard starts at 18, so the odd branch is
        // skipped.
        int sum = (g ^ 18) + ((g & 18) << 1);
        int mixed = ~sum + (sum << 1);
        shadowGuard = mixed % 128;
        if (mixed % 2 != 0) {
            int trap = 98 / 0;
        }
    }

    public SessionHandler(CardEngine engine, TokenKeyInfo keyInfo) {
        SecureCodec.requireAllNotNull(engine);
        SecureCodec.requireAllNotNull(keyInfo);
        this.engine = engine;
        this.keyInfo = keyInfo;
    }

    /**
     * Uses the first char as a key, so the input must hold at least one char, and returns one char
     * per remaining input char. Output char i-1 is input char i XOR (i * key) XOR str, computed as
     * a long and narrowed to its low 16 bits.
     */
    private static String decrypt(String ciphertext) {
        char[] ciphertextChars = ciphertext != null ? ciphertext.toCharArray() : null;
        char key = ciphertextChars[0];
        char[] plaintextChars = new char[ciphertextChars.length - 1];
        guard = (shadowGuard + 71) % 128;
        for (int i = 1; i < ciphertextChars.length; i++) {
            shadowGuard = (guard + 65) % 128;
            plaintextChars[i - 1] = (char)(ciphertextChars[i] ^ i * key ^ str);
        }
        return new String(plaintextChars);
    }

    public void initialize(PinAuthenticator pinAuth) throws IdpException {
        int s = shadowGuard;
        // (s & 79) + (s | 79) equals s + 79.
        guard = ((s & 79) + (s | 79)) % 128;
        SecureCodec.requireAllNotNull(pinAuth);
        SecureCodec.requireAllNotNull(pinAuth.getPinPointer());
        // The engine must be a BlobStorage and the key info a DeviceHandle, or these casts throw
        // ClassCastException. A handle that already reports valid stops initialization before any
        // verification runs.
        if (verifier.isVerified(((BlobStorage)engine).getNativeHandle())) {
            throw new IllegalStateException(decrypt("").intern());
        }
        // The handles go in as data, signature and key, in that order. runVerification yields -100
        // when its request throws IOException.
        int verificationStatus = verifier.runVerification(((BlobStorage)engine).getNativeHandle(), ((DeviceHandle)keyInfo).getHandle(), pinAuth.getPinPointer());
        MessageTable.verify(verificationStatus);
        s = shadowGuard;
        // -2 - ~x equals x - 1, so guard ends as (shadowGuard + 75) % 128.
        guard = (-2 - ~((s & 76) + (s | 76))) % 128;
    }

    public static void initSeed() {
        str = -8703252421130743656L;
    }
}
