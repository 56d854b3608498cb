/*
 * Changes a PIN in native code: doChangePin checks both PINs and their key pointers for null,
 * optionally applies the PinRules checks, then passes the key store's and context's native handles
 * plus both key pointers to PinNativeBridge and hands its result code to MessageTable.verify.
 * changePin is the path that always validates rules. StringDecoder.release runs in finally whether
 * the change succeeds or throws.
 */
package util.pin.ops;

import com.welrotec.idp.mobile.authentication.mode.pin.PinPolicy;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;

import util.device.MessageTable;
import util.device.SecureCodec;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;
import util.device.token.crypto.BlobStorage;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.fingerprint.crypto.DeviceHandle;
import util.pin.PinAuthenticator;
import util.pin.PinRuleValidator;
import util.pin.PinRules;

public class PinChanger {

  private CardEngine keyStore;
  private TokenKeyInfo context;
  private PinPolicy pinPolicy;

  private static PinNativeBridge bridge;

  static {
    // Sets shiftKey before decode can run; both fields are static and shared by every instance.
    initShiftKey();
    bridge = PinNativeBridge.INSTANCE;
  }

  public PinChanger(CardEngine keyStore, TokenKeyInfo context) {
    if (keyStore == null)
      throw new IllegalArgumentException(decode(31, 9, 131, false, "").intern());
    if (context == null)
      throw new IllegalArgumentException(decode(32, 27, 132, false, "").intern());
    this.keyStore = keyStore;
    this.context = context;

    this.pinPolicy = null;
  }

  public void changePin(PinAuthenticator oldPin, PinAuthenticator newPin)
      throws PinRuleException, IdpStorageException, PasswordManagerException,
      DeviceFingerprintException, NativeCallException {
    doChangePin(oldPin, newPin, true);
  }

  public void doChangePin(
      PinAuthenticator oldPin, PinAuthenticator newPin, boolean validateRules)
      throws PinRuleException, IdpStorageException, PasswordManagerException,
      DeviceFingerprintException, NativeCallException {
    SecureCodec.requireAllNotNull(oldPin);
    SecureCodec.requireAllNotNull(newPin);
    SecureCodec.requireAllNotNull(oldPin.getKeyPointer());
    SecureCodec.requireAllNotNull(newPin.getKeyPointer());

    try {
      if (validateRules) {
        PinRuleValidator validator = new PinRuleValidator(PinRules.getRules());
        validator.checkRules(oldPin, newPin);
      }

      // keyStore must be a BlobStorage and context a DeviceHandle, or the casts throw
      // ClassCastException; that happens inside the try, so the release in finally still runs.
      Pointer keyHandle = ((BlobStorage) keyStore).getNativeHandle();
      Pointer deviceHandle = ((DeviceHandle) context).getHandle();
      MessageTable.verify(
          bridge.invoke(keyHandle, deviceHandle, oldPin.getKeyPointer(), newPin.getKeyPointer()));
    } finally {
      StringDecoder.release();
    }
  }

  public static void initShiftKey() {
    shiftKey = 38;
  }

  // Decodes an obfuscated string: shifts each char, then rotates and optionally reverses.
  private static String decode(int length, int shifts, int offset, boolean revert, String encoded) {
    char[] source = encoded == null ? null : encoded.toCharArray();

    char[] chars = new char[length];
    for (int j = 0; j < length; j++) {
      // Each char moves by offset minus shiftKey: with offset 131 and shiftKey 38 every char gains
      // 93. source must hold at least length chars.
      chars[j] = (char) (source[j] + offset - shiftKey);
    }

    // Rotates left by shifts, which must not exceed length: length 5 with shifts 2 turns ABCDE
    // into CDEAB.
    if (shifts > 0) {
      char[] tmp = new char[length];
      System.arraycopy(chars, 0, tmp, 0, length);
      System.arraycopy(tmp, 0, chars, length - shifts, shifts);
      System.arraycopy(tmp, shifts, chars, 0, length - shifts);
    }

    // may be reversed
    if (revert) {
      char[] tmp = new char[length];
      for (int i = 0; i < length; i++) {
        tmp[i] = chars[length - i - 1];
      }
      chars = tmp;
    }

    return new String(chars);
  }

  /**
   * Zero until initShiftKey runs, which the static block does at class load.
   */
  private static int shiftKey;
}
