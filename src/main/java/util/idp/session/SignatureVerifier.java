/*
 * Singleton that wraps native checks in util.memory request objects. runVerification fills a
 * SignRequest with data, signature and key pointers and returns its verify status. isVerified
 * reports whether a NativeStruct over a handle is valid. An IOException is absorbed in both
 * methods, giving -100 or false. The static guard and shadowGuard counters are shared by both
 * methods and updated on each call.
 */
package util.idp.session;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory.NativeStruct;
import util.memory.SignRequest;

public class SignatureVerifier {
    // Obfuscation counters
    private static int guard;
    public static SignatureVerifier INSTANCE;
    private static int shadowGuard;

    static {
        shadowGuard = 1;
        INSTANCE = new SignatureVerifier();
        int g = guard;
        int low = g & 31;
        // The expression equals guard + 31. With guard at its default 0, mixed is 31 and
        // shadowGuard starts at 31, so the even branch that throws NullPointerException is not
        // taken.
        int mixed = ((g ^ 31 | low) << 1) - ((g | 31) & ~low);
        shadowGuard = mixed % 128;
        if (mixed % 2 == 0) {
            throw null;
        }
    }

    private SignatureVerifier(){
        // Singleton
    }

    public int runVerification(Pointer data, Pointer sig, Pointer key) {
        // This -100 is returned unchanged when building or running the request throws IOException.
        int status = -100;
        try {
            SignRequest signRequest = new SignRequest();
            signRequest.setData(data);
            signRequest.setSignature(sig);
            signRequest.setKey(key);
            status = signRequest.verify();
        } catch (IOException e) {
            shadowGuard = (guard + 21) % 128;
            return status;
        }
        int g = guard;
        int low = g & 43;
        shadowGuard = (((g ^ 43 | low) << 1) - ((g | 43) & ~low)) % 128;
        // Both exit paths leave shadowGuard at (guard + 21) % 128.
        shadowGuard = (guard + 21) % 128;
        return status;
    }

    public boolean isVerified(Pointer nativeHandle) {
        // Stays false when the struct throws IOException, and in that case guard keeps its old
        // value.
        boolean isValid = false;
        try {
            NativeStruct tokenStruct = new NativeStruct();
            tokenStruct.setPointer(nativeHandle);
            isValid = tokenStruct.isValid();
            int s = shadowGuard;
            guard = ((s & 73) + (s | 73)) % 128;
        } catch (IOException e) {
        }
        int g = guard;
        // sum equals guard + 17, so an odd guard makes sum even and the method throws
        // NullPointerException instead of returning. A guard of 0 gives 17, and the result is
        // returned.
        int sum = (g ^ 17) + ((g & 17) << 1);
        shadowGuard = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return isValid;
    }
}
