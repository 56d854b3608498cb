/*
 * Reports a security incident of the given type for the current session. The incident type's
 * value, the caller's app version and the device parameters go to the security-incident URL.
 * Success passes the server message through, while errors are mapped by number only.
 */
package util.otp2;

import android.content.Context;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.IncidentType;
import util.otp2.OtpModel.ErrorCode;
import util.security.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import static util.otp2.ServerManager.*;
import static util.settings.ProtocolParameter.*;

public class SecurityIncidentRequest implements RequestCallback {
  public OtpCallback callback;

  @Override
  public void onError(String message,int errorCode) {
    // Unlike the other requests, this uses ErrorCode.fromCode directly, so no server text is
    // attached to the error.
    callback.onError(ErrorCode.fromCode(errorCode));
  }

  @Override
  public void onSuccess(String message) {
    callback.onSuccess(message);
  }

  public void requestSecurityIncident(Context context, IncidentType incidentType,String mode, String appVersion, OtpCallback callback) {
    this.callback = callback;

    Map<String, String> params = new LinkedHashMap<>();
    params.put(getPref(PARAMETER_NAME_PROCEDURE.getKey()), getPref(PROCEDURE_NAME_LOG_SECURITY_INCIDENT.getKey()));
    params.put(getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()), getPref(PROTOCOL_VERSION.getKey()));
    params.put(getPref(PARAMETER_NAME_ISSUER.getKey()), getPref(ISSUER.getKey()));
    // The user id is the session id saved earlier in storage.
    params.put(getPref(PARAMETER_NAME_USER_ID.getKey()), storage.get("sessionIDREC"));
    params.put(getPref(PARAMETER_NAME_SECURITY_INCIDENT_TYPE.getKey()), incidentType.getValue());
    params.put(getPref(PARAMETER_NAME_APP_TYPE.getKey()), getPref(APP_TYPE.getKey()));
    // The app version is taken from the caller rather than from ServerManager.getAppVersion().
    params.put(getPref(PARAMETER_NAME_APP_VERSION.getKey()), appVersion);
    params.put(getPref(PARAMETER_NAME_APP_MODE.getKey()), mode);
    params.putAll(DeviceInfo.getAllParams(context));

    // This object receives the response, so the outcome reaches the stored callback.
    new HttpRequest2(this,context).send(params, buildUrl(URL_SECURITY_INCIDENT_TYPE));
  }
}
