package util.memory;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: verifies a signature over native data with a native key
 * (util.idp.session.SignatureVerifier.runVerification).
 */
public class SignRequest {
    private Pointer data;
    private Pointer signature;
    private Pointer key;

    public void setData(Pointer data) {
        this.data = data;
    }

    public void setSignature(Pointer signature) {
        this.signature = signature;
    }

    public void setKey(Pointer key) {
        this.key = key;
    }

    public int verify() throws IOException {
        if (data == null || signature == null || key == null) {
            throw new IOException("data, signature and key must be set");
        }
        IntByReference result = new IntByReference();
        // Which four-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding09.INSTANCE._KQXQD6aDkZpT6vU1b4oc9LkqTMbgYSruH(result, data, signature, key);
        return result.getValue();
    }
}
