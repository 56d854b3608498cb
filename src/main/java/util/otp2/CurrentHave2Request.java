/*
 * Sends the current-HAVE2 query and passes the outcome to an OtpCallback. requestCurrentHave2
 * keeps the callback, builds an ordered form of protocol fields and device data, and posts it.
 * HttpRequest2 later calls onSuccess or onError on this same object, and both forward to the
 * stored callback.
 */
package util.otp2;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.security.DeviceInfo;
import util.settings.ProtocolParameter;

public class CurrentHave2Request implements RequestCallback {
    /**
     * Kept on the instance because the result arrives later through onSuccess or onError, not as a
     * return value.
     */
    public OtpCallback callback;

    public void requestCurrentHave2(Context context, OtpCallback callback) {
        this.callback = callback;

        Map<String, String> params = new LinkedHashMap<String, String>();

        // Both the field names and most values come through ServerManager.getPref, so the names
        // sent on the wire depend on the loaded configuration.
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROCEDURE.getKey()), ServerManager.getPref(ProtocolParameter.PROCEDURE_NAME_GET_CURRENT_HAVE2_REQUEST.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION.getKey()), ServerManager.getPref(ProtocolParameter.PROTOCOL_VERSION.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_ISSUER.getKey()), ServerManager.getPref(ProtocolParameter.ISSUER.getKey()));
        // The user id sent here is the session id stored under "sessionIDREC".
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_USER_ID.getKey()), ServerManager.storage.getValue("sessionIDREC"));

        // Device fields are merged last, so a device entry with the same name as a protocol field
        // replaces it.
        params.putAll(DeviceInfo.getAllParams(context));

        new HttpRequest2(this, context).send(params, ServerManager.buildUrl(ProtocolParameter.URL_HAVE2));
    }

    @Override
    public void onSuccess(final String response) {
        this.callback.onSuccess(response);
    }

    @Override
    public void onError(final String response, int errorCode) {
        // Both the response body and the numeric code go to toResultCode, which picks the result
        // reported to the caller.
        this.callback.onError(ServerManager.toResultCode(errorCode, response));
    }
}
