/*
 * Activates the account by rotating the stored wrapped master key with the activation code and a
 * secret built from the PIN and device ID, which yields a one-time token that is posted with
 * protocol and device parameters to the activation URL. activate prepares state and sends the
 * request, passing this object as the RequestCallback, so the network layer later calls onSuccess
 * or onError on it. The pin and callback fields carry data from activate to those callbacks, so
 * activate must run first. The rotated key and the encrypted key are handed to ServerManager
 * during activate and are written to storage only in onSuccess.
 */
package util.otp2;

import static util.security.StringUtils.bytesToHex;
import static util.security.StringUtils.hexToBytes;
import static util.security.StringUtils.padLeft;
import static util.keywrap.OtpCrypto.rotateSecret;
import static util.settings.ProtocolParameter.APP_TYPE;
import static util.settings.ProtocolParameter.ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ACTIVATE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_APP_MODE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_APP_TYPE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_APP_VERSION;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ATC;
import static util.settings.ProtocolParameter.PARAMETER_NAME_ISSUER;
import static util.settings.ProtocolParameter.PARAMETER_NAME_MOTP;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROCEDURE;
import static util.settings.ProtocolParameter.PARAMETER_NAME_PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.PARAMETER_NAME_USER_ID;
import static util.settings.ProtocolParameter.PROCEDURE_NAME_ACTIVATE;
import static util.settings.ProtocolParameter.PROTOCOL_VERSION;
import static util.settings.ProtocolParameter.URL_ACTIVATION;
import static util.storage.PrefsContract.StorageKey.ACTIVATED_KEY_NAME;
import static util.storage.PrefsContract.StorageKey.ATC_KEY_NAME;
import static util.storage.PrefsContract.StorageKey.MKEY_KEY_NAME;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import util.crypto.CryptoEngine;
import util.crypto.CryptoException;
import util.security.DeviceId;
import util.security.DeviceInfo;
import util.security.OtpHelper;
import util.keywrap.OtpCrypto.AtcCounter;
import util.keywrap.OtpCrypto.OtpCryptoException;
import util.keywrap.OtpCrypto.OtpException;
import util.keywrap.OtpCrypto.OtpResult;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;

public class ActivationController implements RequestCallback {
    public OtpCallback callback;
    /**
     * Set in activate and read in onSuccess, where it goes to
     * ServerManager.storePinForFingerprint.
     */
    public String pin;

    @Override
    public void onError(final String resultDesc, final int statusCode) {
        // The ATC is advanced on failure as well as on success, so the advance does not depend on
        // whether the server accepted the request.
        OtpHelper.incrementAtc();
        // ServerManager.toResultCode maps the HTTP status and its description into the result
        // passed to the caller.
        callback.onError(ServerManager.toResultCode(statusCode, resultDesc));
    }

    @Override
    public void onSuccess(final String output) {
        OtpHelper.incrementAtc();

        // The key bytes rotated in activate are persisted as hex only here, after the server
        // confirms; the error path writes neither key.
        ServerManager.storage.put(MKEY_KEY_NAME, bytesToHex(ServerManager.getMkeyBytes()));
        ServerManager.storage.put("encryptedMkeyREC", ServerManager.getEncryptedMkey());

        // The PIN from activate is stored with the flag true so fingerprint authentication can
        // read it later.
        ServerManager.storePinForFingerprint(pin, true);

        // The account is marked activated only after both keys and the PIN are stored, just before
        // the caller is notified.
        ServerManager.storage.put(ACTIVATED_KEY_NAME, Boolean.TRUE.toString());
        callback.onSuccess(output);
    }

    /**
     * Activates the account.
     *
     * @param context class context.
     * @param activationCode activation code.
     * @param pin activation PIN.
     * @param appMode app mode sent to the server.
     * @param cb Callback indicating success/error.
     */
    public void activate(final Context context, final String activationCode, final String pin,
                         final String appMode, final OtpCallback cb) {
        // These fields must be set before the request is sent, because the callbacks read them.
        this.callback = cb;
        this.pin = pin;

        // The session ID is both the user ID parameter and the third argument to
        // CryptoEngine.encrypt below.
        final String userId = ServerManager.storage.getString("sessionIDREC");
        final String mkeyHex = ServerManager.storage.getString("mkeyREC");
        final String gidVersion = ServerManager.storage.getString("gidversionREC");
        final String deviceId = DeviceId.getUniqueId(context);
        // The secret is the PIN followed by the device ID, so PIN "1234" and device ID "abc" give
        // "1234abc"; the same secret feeds both rotateSecret and the encryption.
        final String secret = pin + deviceId;


        final String MOTP;
        final AtcCounter atc = OtpHelper.getAtc();
        // If no key is stored, this returns a crypto error before hexToBytes could fail, and no
        // request is sent.
        if (mkeyHex == null) {
            cb.onError(ErrorCode.STATUS_CRYPTO_ERROR);
            return;
        }
        try {
            final byte[] mkeyWrapped = hexToBytes(mkeyHex.trim());
            // rotateSecret returns the token sent as the MOTP parameter and a new wrapped key,
            // which ServerManager holds until onSuccess persists it.
            final OtpResult result = rotateSecret(mkeyWrapped, activationCode, secret, gidVersion, atc);
            MOTP = result.token;
            ServerManager.setMkeyBytes(result.wrappedKey);
        } catch (final OtpException ex) {
            cb.onError(ErrorCode.STATUS_WRAPPED_ATC);
            return;
        } catch (final OtpCryptoException ex) {
            cb.onError(ErrorCode.STATUS_CRYPTO_ERROR);
            return;
        }

        try {
            // The hex key as read from storage is encrypted with the PIN-plus-device secret and
            // the user ID; onSuccess stores the result under "encryptedMkeyREC".
            ServerManager.setEncryptedMkey(new CryptoEngine().encrypt(mkeyHex, secret, userId));
        } catch (final CryptoException ex) {
            cb.onError(ErrorCode.STATUS_CRYPTO_ERROR);
            return;
        }

        // The counter is stored before the request goes out, whatever the server later answers.
        final String ATCAsString = String.valueOf(atc.getCounter());
        ServerManager.storage.put(ATC_KEY_NAME, ATCAsString);

        // LinkedHashMap keeps insertion order, so parameters are sent in the order written here;
        // each parameter name is looked up through ServerManager.getPref.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put(ServerManager.getPref(PARAMETER_NAME_PROCEDURE.getKey()),
                ServerManager.getPref(PROCEDURE_NAME_ACTIVATE.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()),
                ServerManager.getPref(PROTOCOL_VERSION.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_ISSUER.getKey()),
                ServerManager.getPref(ISSUER.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_USER_ID.getKey()), userId);
        params.put(ServerManager.getPref(PARAMETER_NAME_APP_TYPE.getKey()), ServerManager.getPref(APP_TYPE.getKey()));
        params.put(ServerManager.getPref(PARAMETER_NAME_APP_VERSION.getKey()), ServerManager.getAppVersion());
        // The ATC is left-padded with zeros to five characters, so a counter of 42 is sent as
        // "00042".
        params.put(ServerManager.getPref(PARAMETER_NAME_ATC.getKey()), padLeft(ATCAsString, '0', 5));
        params.put(ServerManager.getPref(PARAMETER_NAME_MOTP.getKey()), MOTP);
        params.put(ServerManager.getPref(PARAMETER_NAME_ACTIVATE.getKey()), Boolean.TRUE.toString());
        params.put(ServerManager.getPref(PARAMETER_NAME_APP_MODE.getKey()), appMode);

        // Device info
        params.putAll(DeviceInfo.getAllParams(context));

        // Send
        new HttpRequest2(this,  context).send(params, ServerManager.buildUrl(URL_ACTIVATION));
    }
}
