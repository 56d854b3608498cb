/*
 * Fetches the mkey from the server and caches it. requestMkey posts the protocol fields, the
 * stored session id, the stored GID version and device data to URL_MKEY. On success the response
 * body is saved with ServerManager.setMkey before the callback runs, so a caller can read it from
 * ServerManager once notified.
 */
package util.otp2;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.security.DeviceInfo;
import util.settings.ProtocolParameter;

public class MkeyRequest implements RequestCallback {
    public OtpCallback callback;

    public void requestMkey(Context context, OtpCallback callback) {
        this.callback = callback;

        Map<String, String> params = new LinkedHashMap<String, String>();

        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROCEDURE.getKey()), ServerManager.getPref(ProtocolParameter.PROCEDURE_NAME_GET_MKEY.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION.getKey()), ServerManager.getPref(ProtocolParameter.PROTOCOL_VERSION.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_ISSUER.getKey()), ServerManager.getPref(ProtocolParameter.ISSUER.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_USER_ID.getKey()), ServerManager.storage.getValue("sessionIDREC"));
        // This request adds one field that the HAVE2 query lacks: the GID version stored under
        // "gidversionREC".
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_GID_VERSION.getKey()), ServerManager.storage.getValue("gidversionREC"));

        params.putAll(DeviceInfo.getAllParams(context));

        new HttpRequest2(this, context).send(params, ServerManager.buildUrl(ProtocolParameter.URL_MKEY));
    }

    @Override
    public void onSuccess(final String response) {
        // The mkey is saved before the callback fires, so code run from the callback already sees
        // the new value.
        ServerManager.setMkey(response);
        this.callback.onSuccess(response);
    }

    @Override
    public void onError(final String response, int errorCode) {
        // Only the numeric code is mapped here, through ErrorCode.fromCode; the response body is
        // not consulted.
        this.callback.onError(OtpModel.ErrorCode.fromCode(errorCode));
    }
}
