/*
 * Starts self-activation for a user id and mobile number. The request sets the activate parameter
 * to "true" and carries app type, version, mode and device parameters. The server message goes to
 * the callback on success. On error the code is mapped with fromCode and the server text is always
 * attached to the result.
 */
package util.otp2;

import android.content.Context;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;
import util.security.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import static util.otp2.ServerManager.*;
import static util.settings.ProtocolParameter.*;

public class SelfActivateRequest implements RequestCallback {
  public OtpCallback callback;

  @Override
  public void onError(String message,int errorCode) {
    // Every error code gets the server message, not only the two server-message codes that
    // toResultCode handles.
    ErrorCode resultCode = ErrorCode.fromCode(errorCode);
    resultCode.setMessage(message);
    callback.onError(resultCode);
  }

  @Override
  public void onSuccess(String message) {
    callback.onSuccess(message);
  }

  public void requestSelfActivate(Context context, String userId, String mobileNumber,String mode, OtpCallback callback) {
    this.callback = callback;

    Map<String, String> params = new LinkedHashMap<>();
    params.put(getPref(PARAMETER_NAME_PROCEDURE.getKey()), getPref(PROCEDURE_NAME_SELF_ACTIVATE.getKey()));
    params.put(getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()), getPref(PROTOCOL_VERSION.getKey()));
    params.put(getPref(PARAMETER_NAME_ISSUER.getKey()), getPref(ISSUER.getKey()));
    // The user id given here is sent, because no session exists yet at self-activation.
    params.put(getPref(PARAMETER_NAME_USER_ID.getKey()), userId);
    // The mobile number is sent as given, with no check on its format here.
    params.put(getPref(PARAMETER_NAME_PHONE_NUMBER.getKey()), mobileNumber);
    params.put(getPref(PARAMETER_NAME_APP_TYPE.getKey()), getPref(APP_TYPE.getKey()));
    params.put(getPref(PARAMETER_NAME_APP_VERSION.getKey()), getAppVersion());
    // Boolean.TRUE.toString() sends the literal text "true".
    params.put(getPref(PARAMETER_NAME_ACTIVATE.getKey()), Boolean.TRUE.toString());
    params.put(getPref(PARAMETER_NAME_APP_MODE.getKey()), mode);
    params.putAll(DeviceInfo.getAllParams(context));

    new HttpRequest2(this,context).send(params, buildUrl(URL_SELF_ACTIVATION));
  }
}
