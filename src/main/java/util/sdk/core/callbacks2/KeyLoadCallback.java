/*
 * Runs as a native void callback that, unless HookDetector.checkHooking reports true, fetches the
 * password store from the core instance and rotates its keys with freshly filled material;
 * flowState and flowCounter are rewritten on each call, and their parity selects the branch.
 */
package util.sdk.core.callbacks2;

import com.welrotec.idp.mobile.core.IdpCore;

import util.device.SecureCodec;
import util.nativeio.NativeCallbackBridge;
import util.passwordmanager.PasswordManager2;
import util.errors2.Environment;
import util.errors2.HookDetector;

public class KeyLoadCallback implements NativeCallbackBridge.NativeLibrary.VoidCallback
{
    // Counters feeding the opaque branch conditions below.
    private static int flowCounter;
    private static int flowState = 1;

    @Override
    public void callback()
    {
        int seed = flowCounter + 17;
        flowState = seed % 128;
        if (seed % 2 == 0)
        {
            HookDetector.checkHooking();
            throw null;
        }
        if (!HookDetector.checkHooking())
        {
            flowState = (flowCounter + 27) % 128;
            // The store must be a PasswordManager2, otherwise the cast throws ClassCastException.
            PasswordManager2 passwordManager = (PasswordManager2) ((Environment) IdpCore.getInstance()).getPasswordStore();
            byte[] initVector = new byte[3];
            byte[] key = new byte[128];
            // Fills a 3-byte init vector and a 128-byte key before both go to rotateKeys.
            SecureCodec.fillRandomPattern(initVector, key, true);
            passwordManager.rotateKeys(initVector, key);
            flowState = (flowCounter + 111) % 128;
        }
        flowCounter = (flowState + 33) % 128;
    }
}
