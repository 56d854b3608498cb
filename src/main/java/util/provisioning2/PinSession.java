/*
 * Wraps one PIN session for provisioning protocol V3, in one of two forms. create builds a
 * ProvisionedPin with protocol type 2, which encrypts the file bytes under the PIN during
 * construction. failed builds a session that carries only the exception and leaves pinData null,
 * and getError tells the two forms apart. wipe tolerates either form, and createSession hands the
 * stored pin data to an AuthInputImpl.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.errors2.NativeCallException;

public class PinSession extends NativeBinder3 {
  private NativeCallException error;
  private ProvisionedPin pinData;

  public PinSession(int flags, int slot, int version, PinAuthInput pinInput, SecureByteArray filePlainBytes, boolean wipeInputs) throws NativeCallException {
    super(version);
    // Protocol type 2 is the only value ProvisionedPin accepts, and its validation and encryption
    // failures propagate out of this constructor.
    this.pinData = new ProvisionedPin((byte) 2, flags, slot, version, pinInput, filePlainBytes, wipeInputs);
  }

  private PinSession(int version) {
    super(version);
  }

  public static final PinSession create(int flags, int slot, PinAuthInput pinInput, SecureByteArray filePlainBytes, boolean wipeInputs) throws NativeCallException {
    return new PinSession(flags, slot, MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), pinInput, filePlainBytes, wipeInputs);
  }

  public static PinSession failed(NativeCallException ex) {
    PinSession seshErr = new PinSession(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion());
    seshErr.error = ex;
    return seshErr;
  }


  @Override
  public void wipe() {
    if (this.pinData != null) {
      this.pinData.wipe();
    }
  }

  public NativeCallException getError() {
    return error;
  }

  public ProvisionedPin getPinData() {
    return pinData;
  }

  @Override
  public KeySession createSession(String file) {
    // The file argument is ignored, and on a failed session the pin data passed on is null.
    return new AuthInputImpl(this.getPinData());
  }
}
