/*
 * Changes the PIN of the stored token on a background thread and reports the result to an
 * OtpCallback on the main thread. doInBackground wraps both PINs as auth inputs and logs the IdP
 * core in with its default password if needed. It then looks up the token by the stored name and
 * device ID and changes the PIN. Finally it records the new PIN for fingerprint use and marks the
 * token activated.
 */
package util.provisioning4;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;

import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import util.otp2.ServerManager;
import util.storage.PrefsContract;
import util.settings.ProtocolParameter;
import util.security.DeviceId;

public class ChangePinTask extends AsyncTask<String, Void, Boolean> {
    public static final String TAG = "";
    public Context context;

    public String newPin;
    public String oldPin;

    /**
     * Kept as fields so the finally block can wipe whichever inputs were created before a failure.
     */
    public PinAuthInput oldPinInput;
    public PinAuthInput newPinInput;
    public OtpCallback callback;

    public ChangePinTask(Context context, String oldPin, String newPin, OtpCallback callback) {
        this.context = context;
        this.newPin = newPin;
        this.oldPin = oldPin;
        this.callback = callback;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        try {

            // create pin auth input
            oldPinInput = ServerManager.pinAuthService.createAuthInput(oldPin);
            newPinInput = ServerManager.pinAuthService.createAuthInput(newPin);

            // check if Idp Core is logged in
            PasswordManager passwordManager = IdpCore.getInstance().getPasswordManager();
            if (!passwordManager.isLoggedIn()) {
                passwordManager.login(); // use default password
            }

            // get ID for current device
            String uniqueId = DeviceId.getUniqueId(context);
            // Device ID bytes use the platform default charset, the same derivation ProvisionTask
            // uses for its fingerprint policy.
            byte[] deviceId = uniqueId.getBytes();

            // get token by name and change the pin
            ServerManager.capService
                    .getTokenManager()
                    .getToken(ServerManager.getPref(ProtocolParameter.TOKEN_NAME.getKey()), deviceId)
                    .changePin(oldPinInput, newPinInput);

            ServerManager.storePinForFingerprint(newPin, true);
            ServerManager.storage.put(PrefsContract.StorageKey.ACTIVATED_KEY_NAME,
                    Boolean.TRUE.toString());
            return Boolean.TRUE;
        } catch (Error | IdpException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        } finally {
            // wipe the pin inputs whether or not an error occurred
            if (oldPinInput != null) {
                oldPinInput.wipe();
            }
            if (newPinInput != null) {
                newPinInput.wipe();
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public void onPostExecute(final Boolean changed) {
        super.onPostExecute(changed);
        // With a null callback, the result is silently ignored.
        if (callback == null) {
            return;
        }
        if (changed) {
            callback.onSuccess("Success");
            return;
        }
        // Every failure maps to GENERAL_ERROR.
        callback.onError(OtpModel.ErrorCode.GENERAL_ERROR);
    }
}
