/*
 * Registers the push device token, the default locale's language and the default time zone ID with
 * the server, but only when forced or when any of these differs from what is stored. On success
 * the three values are stored, so a later call with the same values sends nothing. On error they
 * are removed, so the next call always sends. The deviceToken field carries the token from
 * registerDeviceToken to onSuccess, so that method must run first.
 */
package util.otp2;

import static util.settings.ProtocolParameter.ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_CLOUD_NOTIFICATION_SERVICE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_DEVICE_TOKEN;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_LOCALE_ID;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROCEDURE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.PARAMETER_NAME_TIME_ZONE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_USER_ID;
import static util.settings.ProtocolParameter.PROCEDURE_NAME_REGISTER_DEVICE_TOKEN;
import static util.settings.ProtocolParameter.PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.URL_HAVE2;
import static util.storage.PrefsContract.StorageKey.FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID;
import static util.storage.PrefsContract.StorageKey.LOCALE_ID_KEY_NAME;
import static util.storage.PrefsContract.StorageKey.TIME_ZONE_KEY_NAME;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import util.security.DeviceInfo;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;

public class RegisterDeviceTokenController implements RequestCallback {
    public OtpCallback callback;

    /**
     * Read in onSuccess and stored as the last registered token.
     */
    public String deviceToken;
    public static final String TAG = "e";

    @Override
    public void onError(final String resultDesc, final int statusCode) {
        // The locale and time zone entries are removed only if a token entry exists; after that
        // the stored token reads as null and the next comparison forces a send.
        if (ServerManager.storage.contains("FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID")) {
            ServerManager.storage.remove("FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID");
            ServerManager.storage.remove("localeIdREC");
            ServerManager.storage.remove("timeZoneREC");
        }

        // Only the status code is mapped through ErrorCode.fromCode; resultDesc is ignored.
        callback.onError(ErrorCode.fromCode(statusCode));
    }

    @Override
    public void onSuccess(final String output) {
        // The caller is notified first, and then the current values are stored. The locale and
        // time zone are read again here rather than taken from registerDeviceToken.
        callback.onSuccess(output);
        ServerManager.storage.put(FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID, deviceToken);
        ServerManager.storage.put(LOCALE_ID_KEY_NAME, Locale.getDefault().getLanguage());
        ServerManager.storage.put(TIME_ZONE_KEY_NAME, TimeZone.getDefault().getID());
    }

    /**
     * Registers the device token when it, the locale or the time zone changed.
     *
     * @param forceSending true sends the registration even if nothing changed
     */
    public void registerDeviceToken(final Context context, final String deviceToken, final String cloudNotificationService,
                                    final boolean forceSending,  final OtpCallback cb) {
        this.callback = cb;
        this.deviceToken = deviceToken;
        // These stored values are compared with the current ones below to decide whether a request
        // is needed.
        final String storedFcmToken = ServerManager.storage.getString("FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID");
        final String storedLocaleId = ServerManager.storage.getString("localeIdREC");
        final String storedTimeZone = ServerManager.storage.getString("timeZoneREC");

        final Locale locale = Locale.getDefault();
        final String localeIdString = locale.getLanguage();
        final TimeZone timeZone = TimeZone.getDefault();
        final String timeZoneString = timeZone.getID();

        // The token, language and time zone must all be non-null. A send then happens if it is
        // forced or any value differs. A null stored token compares as "", so any non-empty token
        // counts as changed, and a null stored locale or time zone always differs. For example,
        // stored "de" with current "en" triggers a send.
        final boolean shouldRegisterDeviceToken = deviceToken != null
                                                  && localeIdString != null
                                                  && timeZoneString != null
                                                  && (forceSending
                                                      || !deviceToken.equals(storedFcmToken == null ? "" : storedFcmToken)
                                                      || !localeIdString.equals(storedLocaleId)
                                                      || !timeZoneString.equals(storedTimeZone));
        if (shouldRegisterDeviceToken) {
            final Map<String, String> params = new LinkedHashMap<>();
            params.put(ServerManager.getPref(PARAMETER_NAME_PROCEDURE.getKey()),
                    ServerManager.getPref(PROCEDURE_NAME_REGISTER_DEVICE_TOKEN.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()),
                    ServerManager.getPref(PROTOCOL_VERSION.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_ISSUER.getKey()),
                    ServerManager.getPref(ISSUER.getKey()));
            params.put(ServerManager.getPref(PARAMETER_NAME_USER_ID.getKey()),
                    ServerManager.storage.getString("sessionIDREC"));

            // The token, language and time zone are URL-encoded before being put in the map; the
            // other values are not.
            params.put(ServerManager.getPref(PARAMETER_NAME_DEVICE_TOKEN.getKey()),
                    ServerManager.urlEncode(deviceToken));

            params.put(ServerManager.getPref(PARAMETER_NAME_LOCALE_ID.getKey()),
                    ServerManager.urlEncode(localeIdString));

            params.put(ServerManager.getPref(PARAMETER_NAME_TIME_ZONE.getKey()),
                    ServerManager.urlEncode(timeZoneString));

            // The notification service parameter is added only when it is non-null and non-empty.
            if (!TextUtils.isEmpty(cloudNotificationService)) {
                params.put(ServerManager.getPref(PARAMETER_NAME_CLOUD_NOTIFICATION_SERVICE.getKey()),
                        cloudNotificationService);
            }

            // Device info
            params.putAll(DeviceInfo.getAllParams(context));

            // Send
            new HttpRequest2(this, context).send(params,
                    ServerManager.buildUrl(URL_HAVE2));
        }
        else{
            // On this path no request is sent and the caller's callback is never invoked.
            Log.i(TAG, "Not changed device token: " + deviceToken  + ", locale ID: " + localeIdString +
                    ", time zone: " + timeZoneString);
        }
    }
}
