/*
 * Personalizes the app. The request uses the personalization code as the user id, and the
 * comma-separated response is saved into storage. Each "key=value" entry of the response becomes a
 * stored setting. The activated flag is then set to false and the personalization code is stored
 * as the session id. The code is kept on the instance between send and response because onSuccess
 * needs it.
 */
package util.otp2;

import android.content.Context;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.security.DeviceInfo;
import util.settings.ProtocolParameter;
import util.storage.PrefsContract.StorageKey;

import java.util.LinkedHashMap;
import java.util.Map;

import static util.otp2.ServerManager.*;
import static util.settings.ProtocolParameter.*;

public class PersonalizeRequest implements RequestCallback {
  public String personalizationCode;
  public OtpCallback callback;

  @Override
  public void onError(String message,int errorCode) {
    callback.onError(ServerManager.toResultCode(errorCode,message));
  }

  @Override
  public void onSuccess(String message) {
    // store every key=value pair of the response, skipping the status entries
    String[] parts = message.split(",");
    // Example: for "0,a=1, b = 2,c=" the entry "0" is skipped, "a=1" stores 1 under a, and " b =
    // 2" stores 2 under b after trimming. "c=" splits to a single element and is dropped.
    for (int i=0;i<parts.length;i++) {
      if (!parts[i].equals("0") &&
          !parts[i].startsWith("0=") &&
          !parts[i].startsWith("0 ") &&
          parts[i].contains("=")) {
        // Only the text between the first and second '=' becomes the value.
        String[] assignment = parts[i].split("=");
        if (assignment.length < 2) {
          continue;
        }
        // The key text is turned into a StorageKey by name before the value is stored.
        StorageKey key = StorageKey.fromName(assignment[0].trim());
        storage.put(key,assignment[1].trim());
      }
    }
    // These two writes come after the loop, so they override any response entry that maps to the
    // same keys.
    storage.put(StorageKey.ACTIVATED_KEY_NAME, Boolean.FALSE.toString());
    storage.put(StorageKey.SESSION_ID_KEY_NAME, personalizationCode);
    callback.onSuccess(message);
  }

  public void requestPersonalize(Context context,String personalizationCode, String smsCodeTapped, String mode, OtpCallback callback) {
    this.callback = callback;
    this.personalizationCode = personalizationCode;

    Map<String, String> params = new LinkedHashMap<>();
    params.put(getPref(PARAMETER_NAME_PROCEDURE.getKey()), getPref(PROCEDURE_NAME_PERSONALIZE.getKey()));
    params.put(getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()), getPref(PROTOCOL_VERSION.getKey()));
    params.put(getPref(PARAMETER_NAME_ISSUER.getKey()), getPref(ISSUER.getKey()));
    params.put(getPref(PARAMETER_NAME_USER_ID.getKey()), personalizationCode);
    params.put(getPref(PARAMETER_NAME_APP_TYPE.getKey()), getPref(APP_TYPE.getKey()));
    params.put(getPref(PARAMETER_NAME_APP_VERSION.getKey()), getAppVersion());

    params.put(getPref(PARAMETER_NAME_APP_MODE.getKey()), mode);
    // The SMS code entered by the user is sent with the personalization request.
    params.put(getPref(ProtocolParameter.PARAMETER_NAME_AUTOFILL_SMS_CODE.getKey()), smsCodeTapped);

    params.putAll(DeviceInfo.getAllParams(context));
    new HttpRequest2(this,context).send(params, buildUrl(URL_PERSONALIZE));
  }
}
