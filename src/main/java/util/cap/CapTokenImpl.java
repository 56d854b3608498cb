/*
 * Binds a token name to its key handle (TokenKeyInfo) and its card data (CardEngine), all three
 * required to be non-null at construction. A PIN change runs a new PinChanger over that pair, and
 * the getters expose the pair to other code. Native failures during the change surface as
 * IdpException code 1010, carrying the native code and message.
 */
package util.cap;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import util.device.SecureCodec;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;
import util.errors2.NativeCallException;
import util.pin.PinAuthenticator;
import util.pin.ops.PinChanger;

/**
 * A CAP token held in software: its name, its card data and its key handle in native secure storage.
 */
public class CapTokenImpl implements SoftCapToken {
  private final String name;
  private final TokenKeyInfo keyStore;
  private final CardEngine storage;

  public CapTokenImpl(String name, TokenKeyInfo keyStore, CardEngine storage) {
    SecureCodec.requireAllNotNull(name, keyStore, storage);
    this.name = name;
    this.keyStore = keyStore;
    this.storage = storage;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void changePin(PinAuthInput oldPin, PinAuthInput newPin) throws IdpException {
    SecureCodec.requireAllNotNull(oldPin, newPin);
    // Both inputs are cast to PinAuthenticator, so a PinAuthInput of any other class fails with
    // ClassCastException, not IdpException.
    try {
      new PinChanger(storage, keyStore).changePin((PinAuthenticator) oldPin, (PinAuthenticator) newPin);
    } catch (NativeCallException e) {
      // Only NativeCallException is converted; other failures from PinChanger pass through
      // unchanged.
      throw new IdpException(1010, e.getCode(), e, e.getMessage());
    }
  }

  public CardEngine getStorage() {
    return storage;
  }

  public TokenKeyInfo getKeyStore() {
    return keyStore;
  }
}
