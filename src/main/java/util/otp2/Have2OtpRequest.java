/*
 * Sends a validate-have2 request for the current session. The signature and the request id are
 * each encrypted with the request PIN before they go into the parameter map. If encryption fails,
 * CRYPTO_ERROR is reported and nothing is sent. The server's success message reaches the callback
 * unchanged, and error codes are mapped through toResultCode.
 */
package util.otp2;

import android.annotation.SuppressLint;
import android.content.Context;

import util.crypto.CryptoException;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;
import util.security.DeviceInfo;
import util.security.MkeyCipher;
import util.settings.ProtocolParameter;

import java.util.LinkedHashMap;
import java.util.Map;

import static util.otp2.ServerManager.*;
import static util.settings.ProtocolParameter.*;

public class Have2OtpRequest implements RequestCallback {
  public OtpCallback callback;

  @Override
  public void onError(String message,int errorCode) {
    // toResultCode attaches the server text only for the two server-message codes. Any other code
    // is mapped by number alone.
    callback.onError(ServerManager.toResultCode(errorCode,message));
  }

  @Override
  public void onSuccess(String message) {
    callback.onSuccess(message);
  }

  @SuppressLint("MissingPermission")
  public void requestHave2Otp(Context context, String signature, String have2RequestId, String appMode, String requestPin, OtpCallback callback) {
    // The callback is stored first so the error path below and the later response can both reach
    // it.
    this.callback = callback;

    Map<String, String> params = new LinkedHashMap<>();
    params.put(getPref(PARAMETER_NAME_PROCEDURE.getKey()), getPref(PROCEDURE_NAME_VALIDATE_HAVE2_OTP.getKey()));
    params.put(getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()), getPref(ProtocolParameter.PROTOCOL_VERSION.getKey()));
    params.put(getPref(PARAMETER_NAME_ISSUER.getKey()), getPref(ProtocolParameter.ISSUER.getKey()));
    // The user id slot carries the session id saved at an earlier step.
    params.put(getPref(PARAMETER_NAME_USER_ID.getKey()), storage.get("sessionIDREC"));

    try {
      // Both values go through the same PIN-based encryption. A failure on either one stops the
      // request before any network call.
      String encryptedSignature = MkeyCipher.encryptForGeneration(signature,requestPin, context);
      params.put(getPref(PARAMETER_NAME_OTP_VALUE.getKey()), encryptedSignature);
      String encryptedRequestUuid = MkeyCipher.encryptForGeneration(have2RequestId, requestPin, context);
      params.put(getPref(PARAMETER_NAME_REQUEST_UUID.getKey()), encryptedRequestUuid);
    } catch (CryptoException ce) {
      this.callback.onError(ErrorCode.CRYPTO_ERROR);
      return;
    }
    // The app mode and device parameters come after the encrypted fields. LinkedHashMap keeps them
    // in this insertion order in the request.
    params.put(getPref(PARAMETER_NAME_APP_MODE.getKey()), appMode);
    params.putAll(DeviceInfo.getAllParams(context));

    new HttpRequest2(this,context).send(params, buildUrl(URL_HAVE2));
  }
}
