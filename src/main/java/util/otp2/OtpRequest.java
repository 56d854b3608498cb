/*
 * Requests a one-time password from the server using a token wrapped on the device. sendOtpRequest
 * checks the mode, wraps the pin plus the device id with the stored mkey and the current ATC
 * counter, saves the counter and the resulting session key, and posts the token with the protocol
 * fields. The pin, context, transport mode and callback kept on the instance are read back in
 * onSuccess, so each request needs its own OtpRequest. Both onSuccess and onError advance the ATC
 * counter, and on HTTPS transport onSuccess decrypts the returned OTP before reporting it.
 */
package util.otp2;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.crypto.CryptoException;
import util.keywrap.OtpCrypto;
import util.otp2.OtpModel.TransportMode;
import util.storage.PrefsContract.StorageKey;
import util.security.DeviceId;
import util.security.DeviceInfo;
import util.security.MkeyCipher;
import util.security.OtpHelper;
import util.security.StringUtils;
import util.settings.ProtocolParameter;

public class OtpRequest implements RequestCallback {
    /**
     * Set first in sendOtpRequest because every failure path, including the early returns, reports
     * through it.
     */
    public OtpCallback callback;
    public Context context;
    public String pin;
    public OtpModel.AuthMethod authenticationMethod;
    public OtpModel.HaveMode haveMode;
    public TransportMode transportMode;

    @SuppressLint("MissingPermission")
    public void sendOtpRequest(Context context, String pin, OtpModel.AuthMethod authenticationMethod, OtpModel.HaveMode mode, TransportMode transportMode, String appMode, OtpCallback callback) {
        this.callback = callback;
        this.context = context;
        this.pin = pin;
        this.authenticationMethod = authenticationMethod;
        // Rejecting a null mode here also protects getProcedureName, which switches on haveMode
        // while the parameters are built.
        if (mode == null) {
            this.callback.onError(OtpModel.ErrorCode.PARAMETER_ERROR);
            return;

        } else {
            this.haveMode = mode;
            this.transportMode = transportMode;
            String sessionId = ServerManager.storage.getValue("sessionIDREC");
            String mKey = ServerManager.storage.getValue("mkeyREC");
            String versionGID = ServerManager.storage.getValue("gidversionREC");
            OtpCrypto.AtcCounter atc = OtpHelper.getAtc();
            // Without a stored mkey no token can be wrapped, so the call fails before any counter
            // or network work.
            if (mKey == null) {
                this.callback.onError(OtpModel.ErrorCode.STATUS_CRYPTO_ERROR);
                return;
            }

            // The secret joins the pin to this device, so the same pin on another device gives a
            // different secret.
            String secret = this.pin + DeviceId.getUniqueId(context);
            byte[] mkeyBytes = StringUtils.hexToBytes(mKey.trim());

            OtpCrypto.OtpResult result;
            try {
                // Each exception maps to its own code: OtpException becomes STATUS_WRAPPED_ATC and
                // OtpCryptoException becomes STATUS_CRYPTO_ERROR. In either case nothing is stored
                // or sent.
                result = OtpCrypto.wrapSecret(mkeyBytes, secret, "", versionGID, atc);
            } catch (OtpCrypto.OtpException e) {
                this.callback.onError(OtpModel.ErrorCode.STATUS_WRAPPED_ATC);
                return;
            } catch (OtpCrypto.OtpCryptoException e) {
                this.callback.onError(OtpModel.ErrorCode.STATUS_CRYPTO_ERROR);
                return;
            }

            String motpFinal = result.token;
            byte[] sessionKey = result.wrappedKey;
            String atcValue = String.valueOf(atc.getCounter());
            // The counter used for this token is saved before sending, so it is on record even if
            // the request later fails.
            ServerManager.storage.put(StorageKey.ATC_KEY_NAME, atcValue);

            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROCEDURE.getKey()), getProcedureName());
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION.getKey()), ServerManager.getPref(ProtocolParameter.PROTOCOL_VERSION.getKey()));
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_ISSUER.getKey()), ServerManager.getPref(ProtocolParameter.ISSUER.getKey()));
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_USER_ID.getKey()), sessionId);
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_TYPE.getKey()), ServerManager.getPref(ProtocolParameter.APP_TYPE.getKey()));
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_VERSION.getKey()), ServerManager.getAppVersion());
            // The counter is sent left-padded with '0' to five characters; for example, a counter
            // of 42 is sent as 00042.
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_ATC.getKey()), StringUtils.padLeft(atcValue, '0', 5));
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_MOTP.getKey()), motpFinal);
            // The same transport value later decides in onSuccess whether an encrypted OTP is
            // taken from the response.
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_OTP_MODE.getKey()), transportMode.getValue());
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_MODE.getKey()), appMode);
            params.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_AUTH_METHOD.getKey()), authenticationMethod.getValue());
            params.putAll(DeviceInfo.getAllParams(context));

            new HttpRequest2(this, context).send(params, ServerManager.buildUrl(ProtocolParameter.URL_REQUEST_OTP));

            // Store the session key produced by the OTP generation
            ServerManager.storage.put(StorageKey.SESSION_KEY_KEY_NAME, StringUtils.bytesToHex(sessionKey));
        }
    }

    @Override
    public void onSuccess(final String response) {
        // Only the HTTPS branch below assigns this, so for every other transport the callback
        // receives null.
        String otpCode = null;

        // The pin is saved for fingerprint use before the mkey and counter steps, so it stays
        // saved even if one of them then fails.
        ServerManager.storePinForFingerprint(this.pin, false);

        try {
            // If this throws CryptoException, the flow ends with CRYPTO_ERROR and the ATC counter
            // is not advanced.
            MkeyCipher.getOrStoreMkey(this.pin, ServerManager.getMkey(), this.context);
        } catch (CryptoException ex) {
            this.callback.onError(OtpModel.ErrorCode.CRYPTO_ERROR);
            return;
        }

        try {
            // Moves the counter on after a success; a NumberFormatException from it is reported as
            // FORMAT_ERROR.
            OtpHelper.incrementAtc();
        } catch (NumberFormatException nfe) {
            this.callback.onError(OtpModel.ErrorCode.FORMAT_ERROR);
            return;
        }

        if (this.transportMode == TransportMode.HTTPS_TRANSPORT) {
            // The encrypted OTP is taken from the response and decrypted. If decryption rejects
            // its input the result is CRYPTO_ERROR, and if it yields null the result is
            // ERROR_IN_RESPONSE.
            String encOtp = OtpHelper.extractEncOtp(response);

            try {
                otpCode = OtpHelper.decryptOtp(encOtp);
            } catch (IllegalArgumentException ex) {
                this.callback.onError(OtpModel.ErrorCode.CRYPTO_ERROR);
                return;
            }

            if (otpCode == null) {
                this.callback.onError(OtpModel.ErrorCode.ERROR_IN_RESPONSE);
                return;
            }
        } else if (this.transportMode == TransportMode.SMS_TRANSPORT) {

        } else if (this.transportMode == TransportMode.EMAIL_TRANSPORT) {

        } else if (this.transportMode == TransportMode.NOTIFICATION_TRANSPORT) {

        }

        this.callback.onSuccess(otpCode);
    }

    @Override
    public void onError(final String response, int errorCode) {
        // The counter is advanced on failure too, so the next request uses a new counter value
        // whether or not this one was accepted.
        OtpHelper.incrementAtc();
        this.callback.onError(ServerManager.toResultCode(errorCode, response));
    }

    /**
     * Instead of a typed pin, this reuses the pin stored under "pinREC" and runs the normal flow.
     * Any auth method other than FINGERPRINT is refused with PARAMETER_ERROR, and no request is
     * made.
     */
    public void requestFingerprintOtp(Context context, OtpModel.AuthMethod authenticationMethod, OtpModel.HaveMode mode, TransportMode transportMode, String appMode, OtpCallback callback) {
        if (authenticationMethod.equals(OtpModel.AuthMethod.FINGERPRINT)) {
            String pin = ServerManager.storage.getValue("pinREC");
            this.sendOtpRequest(context, pin, authenticationMethod, mode, transportMode, appMode, callback);
        } else {
            callback.onError(OtpModel.ErrorCode.PARAMETER_ERROR);
        }
    }

    /**
     * Picks the server procedure name from configuration by HAVE mode: HAVE1 uses the plain
     * request-OTP name, HAVE2 uses the HAVE2 variant, and any other mode gives null.
     */
    public final String getProcedureName() {
        String procedureName;

        switch (this.haveMode) {
            case HAVE1:
                procedureName = ServerManager.getPref(ProtocolParameter.PROCEDURE_NAME_REQUEST_OTP.getKey());
                break;
            case HAVE2:
                procedureName = ServerManager.getPref(ProtocolParameter.PROCEDURE_NAME_REQUEST_OTP_HAVE2.getKey());
                break;
            default:
                procedureName = null;
        }

        return procedureName;
    }
}
