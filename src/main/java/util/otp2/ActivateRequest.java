/*
 * Runs PIN activation. requestActivate rotates the stored master key from the old PIN secret to
 * the new one, which yields a one-time token and a rewrapped key. It then stores the new ATC
 * value, re-encrypts any stored encrypted mkey under the new secret, and posts the activation
 * request. The rewrapped key and the re-encrypted mkey are held in ServerManager statics until
 * onSuccess writes them to storage. Both callbacks advance the ATC, and the instance keeps the
 * caller's callback and new PIN between the send and the response.
 */
package util.otp2;

import android.content.Context;

import util.crypto.CryptoEngine;
import util.crypto.CryptoException;
import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.otp2.OtpModel.ErrorCode;
import util.security.DeviceId;
import util.security.DeviceInfo;
import util.security.MkeyCipher;
import util.security.OtpHelper;
import util.security.StringUtils;
import util.storage.PrefsContract.StorageKey;
import util.keywrap.OtpCrypto;

import java.util.LinkedHashMap;
import java.util.Map;

import static util.otp2.ServerManager.*;
import static util.settings.ProtocolParameter.*;

public class ActivateRequest implements RequestCallback {
  public OtpCallback callback;
  public String newPin;

  @Override
  public void onError(String message,int errorCode) {
    // The counter advances on failure as well as on success, so each response moves the ATC on
    // once.
    OtpHelper.incrementAtc();

    callback.onError(toResultCode(errorCode,message));
  }

  @Override
  public void onSuccess(String message) {
    OtpHelper.incrementAtc();

    // The rewrapped key from rotateSecret and the re-encrypted mkey are written to storage only
    // here. A failed request leaves the old stored values in place.
    storage.put(StorageKey.MKEY_KEY_NAME, StringUtils.bytesToHex(getMkeyBytes()));
    storage.put("encryptedMkeyREC", getEncryptedMkey());
    // Passing true replaces any stored fingerprint PIN with the new PIN, provided the fingerprint
    // preference is on.
    storePinForFingerprint(newPin, true);

    callback.onSuccess(message);
  }

  public void requestActivate(Context context, String oldPin, String newPin,String mode, OtpCallback callback) {
    this.callback = callback;
    this.newPin = newPin;

    String sessionId   = storage.get("sessionIDREC");
    String encodedKey  = storage.get("mkeyREC");
    String gidVersion = storage.get("gidversionREC");

    // do activation based on input
    String oldSecret = oldPin + DeviceId.getUniqueId(context);
    // Both secrets use the same device id suffix, so only the PIN differs between them. The same
    // new secret also encrypts the stored mkey further down.
    String newSecret = newPin + DeviceId.getUniqueId(context);

    String atc;
    String motp;
    if (encodedKey == null) {
      // This returns before any state changes, so the ATC and stored keys stay untouched.
      callback.onError(ErrorCode.STATUS_CRYPTO_ERROR);
      return;
    }
    OtpCrypto.AtcCounter atcCounter = OtpHelper.getAtc();
    try {
      // The stored mkey is checked for absence above, before trim is called on it.
      OtpCrypto.OtpResult result  = OtpCrypto.rotateSecret(StringUtils.hexToBytes(encodedKey.trim()), oldSecret, newSecret, gidVersion, atcCounter);
      motp = result.token;
      // This only sets the static in ServerManager. onSuccess reads it back and persists it.
      setMkeyBytes(result.wrappedKey);
    } catch (OtpCrypto.OtpException ex) {
      // Rotation failures are split into two error codes. OtpException reports STATUS_WRAPPED_ATC
      // and OtpCryptoException reports STATUS_CRYPTO_ERROR, and neither sends a request.
      callback.onError(ErrorCode.STATUS_WRAPPED_ATC);
      return;
    } catch (OtpCrypto.OtpCryptoException ex) {
      callback.onError(ErrorCode.STATUS_CRYPTO_ERROR);
      return;
    }
    // The counter is read after rotateSecret has used the same counter object, so the request
    // carries the value rotation worked with.
    atc = String.valueOf(atcCounter.getCounter());
    // The unpadded counter is saved before the request goes out. It stays saved even when
    // re-encryption below fails and nothing is sent.
    storage.put(StorageKey.ATC_KEY_NAME, atc);

    // The request carries the padded form, while storage keeps the raw value.
    String paddedAtc = StringUtils.padLeft(atc, '0', 5);

    Map<String, String> params = new LinkedHashMap<>();
    params.put(getPref(PARAMETER_NAME_PROCEDURE.getKey()), getPref(PROCEDURE_NAME_ACTIVATE.getKey()));
    params.put(getPref(PARAMETER_NAME_PROTOCOL_VERSION.getKey()), getPref(PROTOCOL_VERSION.getKey()));
    params.put(getPref(PARAMETER_NAME_ISSUER.getKey()), getPref(ISSUER.getKey()));
    params.put(getPref(PARAMETER_NAME_USER_ID.getKey()), sessionId);
    params.put(getPref(PARAMETER_NAME_APP_TYPE.getKey()), getPref(APP_TYPE.getKey()));
    params.put(getPref(PARAMETER_NAME_APP_VERSION.getKey()), getAppVersion());
    params.put(getPref(PARAMETER_NAME_ATC.getKey()), paddedAtc);
    params.put(getPref(PARAMETER_NAME_MOTP.getKey()), motp);
    params.put(getPref(PARAMETER_NAME_APP_MODE.getKey()), mode);
    params.putAll(DeviceInfo.getAllParams(context));

    // Re-encrypt Mkey before the request is sent, so a success response persists the mkey
    // encrypted under the new PIN.
    if (hasEncryptedMkey()) {
      try {
        CryptoEngine cryptoEngine = new CryptoEngine();
        // Decrypts with the old PIN and re-encrypts with the new PIN plus device ID; any crypto
        // failure reports an error and the request is not sent.
        String mkeyHex = MkeyCipher.decryptStoredMkey(oldPin, context);
        String encryptedMkeyHex = cryptoEngine.encrypt(mkeyHex, newSecret, sessionId);
        // The new ciphertext is held in memory only. It reaches storage under "encryptedMkeyREC"
        // in onSuccess.
        setEncryptedMkey(encryptedMkeyHex);
      } catch (CryptoException ex) {
        callback.onError(ErrorCode.STATUS_CRYPTO_ERROR);
        return;
      }
    } // END re-encrypt Mkey

    // This instance is the request callback, so the server response arrives in onSuccess or
    // onError above.
    new HttpRequest2(this,context).send(params, buildUrl(URL_ACTIVATION));
  }
}
