/*
 * Verifies a PIN with the server. It generates an OTP from the PIN through OtpGenerator and posts
 * it to the verify-OTP URL with an activate flag that depends on whether OtpSdk reports the
 * account as activated. Both callbacks pass the server result through unchanged, with errors
 * mapped by ServerManager.toResultCode. verifyOtp must run first because it sets the callback
 * field.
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

import android.content.Context;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

import java.util.LinkedHashMap;
import java.util.Map;

import util.security.DeviceInfo;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;
import util.provisioning4.OtpGenerator;

public class VerifyOtpController implements RequestCallback {
    public OtpCallback callback;
    public String activationPin;

    @Override
    public void onError(final String resultDesc, final int statusCode) {
        // Both the status and the description reach ServerManager.toResultCode.
        callback.onError(ServerManager.toResultCode(statusCode, resultDesc));
    }

    @Override
    public void onSuccess(final String output) {
        callback.onSuccess(output);
    }

    /**
     * @param activationPin Activation PIN required for generating otp.
     */
    public void verifyOtp(final Context context, final String activationPin, final String appMode, final OtpCallback cb) {
        this.callback = cb;
        this.activationPin = activationPin;

        final String activate;
        // The PIN is wrapped by pinAuthService and given to OtpGenerator together with the token
        // name read from prefs.
        final PinAuthInput activationPinAuthInput = ServerManager.pinAuthService.createAuthInput(activationPin);

        final OtpGenerator otpGenerator = new OtpGenerator(context, ServerManager.capService, ServerManager.getPref(TOKEN_NAME.getKey()),
                activationPinAuthInput);
        final String userId = ServerManager.storage.getString("sessionIDREC");
        // A null OTP means generation failed; GENERAL_ERROR is reported and nothing is sent.
        final String generatedOTP = otpGenerator.generateOtp();

        if (generatedOTP == null) {
            cb.onError(ErrorCode.GENERAL_ERROR);
            return;
        }

        // Boolean.toString gives lowercase "true" or "false": "true" for an account that is not
        // yet activated, "false" otherwise.
        if (!OtpSdk.isActivated()) {
            // Account not activated, send activate = True.
            activate = Boolean.TRUE.toString();
        } else {
            // Account activated, send activate False.
            activate = Boolean.FALSE.toString();
        }

        // Insertion order is kept, so parameters are sent in the order written; names come from
        // prefs via ServerManager.getPref.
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
    }
}
