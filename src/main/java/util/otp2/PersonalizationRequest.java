/*
 * Registers the device with a personalization code and settles which protocol generation it uses.
 * register posts the code as the user id, with the app mode and the SMS-autofill flag, to
 * URL_PERSONALIZE. onSuccess reads an mkey from the response. An empty or "null" value, or any
 * request error, marks storage "generation" as "old" and hands over to PersonalizeRequest with the
 * same inputs. A real value marks "new", is stored, and is used to provision a token.
 */
package util.otp2;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.LinkedHashMap;
import java.util.Map;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.storage.PrefsContract.StorageKey;
import util.provisioning4.ProvisionTask;
import util.security.DeviceInfo;
import util.settings.ProtocolParameter;

//This class takes the personalization code
public class PersonalizationRequest implements RequestCallback {
    public static final String TAG = "i";

    public Context context;
    public OtpCallback callback;
    public String personalizationCode;
    public String appMode;
    /**
     * Kept as the string "true" or "false" because it is sent as a form value and passed on to
     * PersonalizeRequest in that form.
     */
    public String smsCodeTapped;

    @SuppressLint("MissingPermission")
    public void register(Context context, String personalizationCode, String appMode, boolean smsCodeTapped, OtpCallback callback) {
        this.context = context;
        this.callback = callback;
        this.personalizationCode = personalizationCode;
        this.appMode = appMode;
        this.smsCodeTapped = String.valueOf(smsCodeTapped);

        Map<String, String> params = new LinkedHashMap<String, String>();

        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROCEDURE.getKey()), ServerManager.getPref(ProtocolParameter.PROCEDURE_NAME_REGISTRATE.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION.getKey()), ServerManager.getPref(ProtocolParameter.PROTOCOL_VERSION.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_ISSUER.getKey()), ServerManager.getPref(ProtocolParameter.ISSUER.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_USER_ID.getKey()), personalizationCode);
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_TYPE.getKey()), ServerManager.getPref(ProtocolParameter.APP_TYPE.getKey()));
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_VERSION.getKey()), ServerManager.getAppVersion());
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_MODE.getKey()), appMode);
        params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_AUTOFILL_SMS_CODE.getKey()), this.smsCodeTapped);

        params.putAll(DeviceInfo.getAllParams(context));

        new HttpRequest2(this, context).send(params, ServerManager.buildUrl(ProtocolParameter.URL_PERSONALIZE));
    }

    @Override
    public void onSuccess(final String response) {
        // Only the first comma-separated part is read, as name=value. The limit of -1 keeps a
        // trailing empty value, so a response of "a=,b=c" gives ["a", ""] and takes the
        // old-generation branch.
        String[] responseParts = response.split(",");
        String[] mKey = responseParts[0].split("=", -1);

        if (mKey[1].equals("null") || mKey[1].isEmpty()) {
            ServerManager.storage.put("generation", "old");
            PersonalizeRequest personalizeRequest = new PersonalizeRequest();
            personalizeRequest.requestPersonalize(this.context, this.personalizationCode, smsCodeTapped, appMode, this.callback);
        } else {
            ServerManager.storage.put("generation", "new");
            StorageKey mkeyName = StorageKey.fromName("MKEY");
            // The mkey is saved under the MKEY storage key before provisioning starts.
            ServerManager.storage.put(mkeyName, mKey[1]);
            storeMkey(mKey[1], this.personalizationCode);
        }
    }

    @Override
    public void onError(final String response, int errorCode) {
        // Any failure of this request falls back to old-generation personalization instead of
        // reporting an error directly.
        ServerManager.storage.put("generation", "old");
        PersonalizeRequest personalizeRequest = new PersonalizeRequest();
        personalizeRequest.requestPersonalize(this.context, this.personalizationCode, smsCodeTapped, appMode, this.callback);
    }

    /**
     * First removes any token with the configured name; an IdpException from that removal is
     * ignored, so provisioning still runs. The mkey is wrapped in a SecureString, and
     * ProvisionTask, which receives the callback, reports the final result.
     */
    public void storeMkey(String mKey, String personalizationCode) {
        try {
            ServerManager.capService.getTokenManager().removeToken(ServerManager.getPref(ProtocolParameter.TOKEN_NAME.getKey()));
        } catch (IdpException ex) {
        }
        SecureString secureStringMkey = ServerManager.idpCore.getSecureContainerFactory().fromString(mKey);
        ProvisionTask provisionTask = new ProvisionTask(this.context, ServerManager.capService, ServerManager.getPref(ProtocolParameter.TOKEN_NAME.getKey()), secureStringMkey, personalizationCode, this.callback);
        provisionTask.execute();
    }
}
