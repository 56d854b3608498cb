/*
 * Requests the user's status by posting the user-status procedure, the stored session ID, the
 * issuer, the protocol version and device info to the URL_VERIFY_OTP address. onSuccess passes the
 * response text to the caller unchanged. onError maps only the status code through
 * ErrorCode.fromCode and drops the description. requestUserStatus must run first, because it sets
 * the callback that both callbacks use.
 */
package util.otp2;

import static util.settings.ProtocolParameter.ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROCEDURE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.PARAMETER_NAME_USER_ID;
import static util.settings.ProtocolParameter.PROCEDURE_NAME_USER_STATUS;
import static util.settings.ProtocolParameter.PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.URL_VERIFY_OTP;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import util.security.DeviceInfo;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;

public class UserStatusController implements RequestCallback {
    public OtpCallback callback;

    @Override
    public void onError(final String resultDesc, final int statusCode) {
        // resultDesc is not used here, unlike the controllers that call
        // ServerManager.toResultCode.
        callback.onError(ErrorCode.fromCode(statusCode));
    }

    @Override
    public void onSuccess(final String output) {
        callback.onSuccess(output);
    }

    public void requestUserStatus(final Context context, final OtpCallback cb) {
        this.callback = cb;
        // Parameter names come from prefs and are sent in insertion order.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put(ServerManager.getPref(PARAMETER_NAME_PROCEDURE.getKey()),
                ServerManager.getPref(PROCEDURE_NAME_USER_STATUS.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_USER_ID.getKey()),
                ServerManager.storage.getString("sessionIDREC"));
        params.put(ServerManager.getPref(PARAMETER_NAME_ISSUER.getKey()),
                ServerManager.getPref(ISSUER.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()),
                ServerManager.getPref(PROTOCOL_VERSION.getKey()));

        // Device info
        params.putAll(DeviceInfo.getAllParams(context));

        new HttpRequest2(this,  context).send(params,
                ServerManager.buildUrl(URL_VERIFY_OTP));
    }
}
