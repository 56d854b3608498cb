/*
 * Deletes the account on the server. It posts the delete-account procedure, the issuer, the stored
 * session ID and device info; on success it reports to the caller and then clears all of
 * ServerManager.storage, and on error it maps the status through ServerManager.toResultCode.
 * deleteAccount must run before the callbacks, because they use the callback field it sets.
 */
package util.otp2;

import static util.settings.ProtocolParameter.ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROCEDURE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_USER_ID;
import static util.settings.ProtocolParameter.PROCEDURE_NAME_DELETE_ACCOUNT;
import static util.settings.ProtocolParameter.URL_DELETE_ACCOUNT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import util.security.DeviceInfo;
import util.network.HttpRequest2;
import util.network.RequestCallback;

public class DeleteAccountController implements RequestCallback{
    public final String TAG = "DeleteAccountController";
    public OtpCallback callback;
    public Context context;

    @Override
    public void onError (final String resultDesc, final int statusCode) {
        callback.onError(ServerManager.toResultCode(statusCode, resultDesc));
    }

    @Override
    public void onSuccess(final String output) {
        // The caller is notified before storage is cleared, so stored values can still be read
        // during its onSuccess.
        callback.onSuccess(output);
        ServerManager.storage.clear();
    }

    @SuppressLint("MissingPermission")
    public void deleteAccount(final Context context, final OtpCallback cb) {

        this.callback = cb;
        this.context = context;


        final Map<String, String> params = new LinkedHashMap<>();
        params.put(ServerManager.getPref(PARAMETER_NAME_PROCEDURE.getKey()),
                ServerManager.getPref(PROCEDURE_NAME_DELETE_ACCOUNT.getKey()));


        params.put(ServerManager.getPref(PARAMETER_NAME_ISSUER.getKey()),
                ServerManager.getPref(ISSUER.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_USER_ID.getKey()),
                ServerManager.storage.getString("sessionIDREC"));


        // Device info
        params.putAll(DeviceInfo.getAllParams(context));

        // Each parameter name and value is logged at info level before the request is sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i(TAG, "Key " + entry.getKey() + " Value " + entry.getValue());
        }

        new HttpRequest2(this, context).send(params,
                ServerManager.buildUrl(URL_DELETE_ACCOUNT));
    }


}
