package util.nativemem3;

import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Plain JNA wrapper: reads the status of the last native operation
 * (util.pin.NativeBridge.getStatusCode).
 */
public class StatusReader {
    public int readStatus() throws IOException {
        IntByReference result = new IntByReference();
        // Which one-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBindingG.LIBRARY._DkBTj4BRKbbyREyEHwpkfuh7KGuMUikYw(result);
        return result.getValue();
    }
}
