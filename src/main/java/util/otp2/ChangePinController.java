/*
 * Changes the PIN in two stages. changePin generates an OTP from the old PIN and posts it to the
 * verify-OTP URL; the server's answer, delivered to onSuccess or onError on this same object,
 * decides how ChangePinTask is then run with the old and new PIN strings. Both PINs, the context
 * and the callback are kept in fields so the callbacks can use them, which means changePin must be
 * called first. PIN auth inputs created for the request are wiped before changePin returns.
 */
package util.otp2;

import static util.settings.ProtocolParameter.APP_TYPE;
import static util.settings.ProtocolParameter.ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ACTIVATE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_APP_MODE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_APP_TYPE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_APP_VERSION;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_OTP_VALUE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROCEDURE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.PARAMETER_NAME_USER_ID;
import static util.settings.ProtocolParameter.PROCEDURE_NAME_VERIFY_OTP;
import static util.settings.ProtocolParameter.PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.TOKEN_NAME;
import static util.settings.ProtocolParameter.URL_VERIFY_OTP;
import static util.storage.PrefsContract.StorageKey.ACTIVATED_KEY_NAME;

import android.content.Context;
import android.util.Log;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

import java.util.LinkedHashMap;
import java.util.Map;

import util.security.DeviceInfo;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;
import util.provisioning4.ChangePinTask;
import util.provisioning4.OtpGenerator;

public class ChangePinController implements RequestCallback {
    /**
     * Log tag for the stack trace written when changePin catches an exception.
     */
    public static final String TAG = "g";

    public OtpCallback callback;
    public String oldPin;
    public String newPin;
    /**
     * The two auth inputs are created in changePin and wiped in its finally block; ChangePinTask
     * receives the plain PIN strings instead.
     */
    public PinAuthInput oldPinAuthInput;
    public PinAuthInput newPinAuthInput;
    public Context context;

    @Override
    public void onError(final String resultDesc, final int statusCode) {
        // When the status equals the INFORMATION_MESSAGE_FROM_SERVER code, the account is flagged
        // activated and the caller gets the mapped result through onError, yet the PIN change
        // still runs.
        if (statusCode == ErrorCode.INFORMATION_MESSAGE_FROM_SERVER.getCode()) {
            ServerManager.storage.put(ACTIVATED_KEY_NAME, Boolean.TRUE.toString());
            callback.onError(ServerManager.toResultCode(statusCode, resultDesc));

            // The task gets a null callback here, so its outcome is not reported to the caller,
            // who has already been notified above.
            new ChangePinTask(context, oldPin, newPin, null).execute();
        } else {
            // Every other status is reported as the fixed code 1001 with "Error"; the server's
            // status and description are not passed on.
            callback.onError(ServerManager.toResultCode(1001, "Error"));
        }
    }

    @Override
    public void onSuccess(final String output) {
        // After successful verification the task receives the caller's callback, and it is the
        // task that reports the final outcome.
        new ChangePinTask(context, oldPin, newPin, callback).execute();
    }

    /**
     * Verifies the old PIN with the server and then changes it.
     *
     * @param oldPin currently used PIN
     * @param newPin new PIN
     */
    public void changePin(final Context context, final String oldPin, final String newPin, final String appMode,
                          final OtpCallback cb) {

        // Both inputs are created before the try so the finally block can wipe them on every path.
        this.oldPinAuthInput = ServerManager.pinAuthService.createAuthInput(oldPin);
        this.newPinAuthInput = ServerManager.pinAuthService.createAuthInput(newPin);
        this.newPin = newPin;
        this.oldPin = oldPin;
        this.context = context;
        this.callback = cb;
        // Any exception from OTP generation, parameter building or sending is caught below and
        // reported as code 1001.
        try {
            final OtpGenerator generator = new OtpGenerator(context, ServerManager.capService,
                    ServerManager.getPref(TOKEN_NAME.getKey()), oldPinAuthInput);
            final String userId = ServerManager.storage.getString("sessionIDREC");
            final String generatedOTP = generator.generateOtp();

            // If no OTP is generated, GENERAL_ERROR is reported and no request is sent; the
            // finally block still runs.
            if (generatedOTP == null) {
                cb.onError(ErrorCode.GENERAL_ERROR);
                return;
            }

            // Sent as the literal string "False" in the activate parameter.
            final String activate = "False";

            // Insertion order is kept, so parameters are sent in the order written; names come
            // from prefs via ServerManager.getPref.
            final Map<String, String> params = new LinkedHashMap<>();
            params.put(ServerManager.getPref(PARAMETER_NAME_PROCEDURE.getKey()),
                    ServerManager.getPref(PROCEDURE_NAME_VERIFY_OTP.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()),
                    ServerManager.getPref(PROTOCOL_VERSION.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_ISSUER.getKey()),
                    ServerManager.getPref(ISSUER.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_OTP_VALUE.getKey()),
                    generatedOTP);
            params.put(ServerManager.getPref(PARAMETER_NAME_USER_ID.getKey()), userId);
            params.put(ServerManager.getPref(PARAMETER_NAME_APP_TYPE.getKey()), ServerManager.getPref(APP_TYPE.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_APP_VERSION.getKey()), ServerManager.getAppVersion());
            params.put(ServerManager.getPref(PARAMETER_NAME_ACTIVATE.getKey()), activate);
            params.put(ServerManager.getPref(PARAMETER_NAME_APP_MODE.getKey()), appMode);


            // Device info
            params.putAll(DeviceInfo.getAllParams(context));

            // Send
            new HttpRequest2(this, context).send(params, ServerManager.buildUrl(URL_VERIFY_OTP));

        } catch (final Exception e) {
            Log.e("", "Message::::::::Catch");
            Log.d(TAG, Log.getStackTraceString(e));
            // The caller gets the same 1001 result as for an unexpected server status.
            cb.onError(ServerManager.toResultCode(1001, "Error"));
        } finally {
            // The finally block also runs on the early return above. The callbacks later use only
            // the oldPin and newPin strings, never these inputs.
            if (oldPinAuthInput != null)
                oldPinAuthInput.wipe();
            if (newPinAuthInput != null)
                newPinAuthInput.wipe();
        }
    }

}
