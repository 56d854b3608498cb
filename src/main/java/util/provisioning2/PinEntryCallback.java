/*
 * Receives the outcome of a local PIN prompt during provisioning. An entered PIN is cloned and
 * kept as a PinAuthenticator, and a cancellation wipes any PIN already kept. Both paths release
 * the optional semaphore, so a waiting thread can proceed and then read the PIN through
 * getPinInput.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.otp.provisioning.DskppLocalPinCallback;
import util.device.SecureCodec;
import util.pin.PinAuthenticator;

import java.util.concurrent.Semaphore;

class PinEntryCallback implements DskppLocalPinCallback {
  private final Semaphore completion;
  private PinAuthenticator pinInput;

  public PinEntryCallback() {
    // Without a semaphore the callbacks only store or wipe the PIN, and nothing is signalled.
    completion=null;
  }

  private void releaseSemaphore(){
    if (completion != null) {
      completion.release();
    }
  }

  public PinEntryCallback(Semaphore semaphore) {
    this.completion = semaphore;
  }

  @Override
  public void onPinEntered(PinAuthInput pinInput)
  {
    SecureCodec.requireAllNotNull(pinInput);
    // The cast throws ClassCastException unless the supplied input is a PinAuthenticator.
    this.pinInput = ((PinAuthenticator)pinInput.clone());
    releaseSemaphore();
  }


  @Override
  public void onPinEntryCancelled()
  {
    clearPin();
    releaseSemaphore();
  }

  public PinAuthenticator getPinInput() {
    if(this.pinInput!= null) {
      return this.pinInput.deserialize();
    }
    return null;
  }

  public void clearPin() {
    if(this.pinInput!= null) {
      this.pinInput.wipe();
    }
  }
}
