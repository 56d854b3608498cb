/*
 * Receives the two PIN inputs from the provisioning protocol's server-PIN prompt and keeps copies
 * of them. It wakes a waiting thread through an optional semaphore once entry finishes or is
 * cancelled. A thread blocked on that semaphore can then read the stored PINs through the getters,
 * which return deserialized copies, and clear them with wipePins.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.otp.provisioning.DskppServerPinCallback;

import java.util.concurrent.Semaphore;

import util.device.SecureCodec;
import util.pin.PinAuthenticator;

class PinEntryCallback2 implements DskppServerPinCallback {

    /**
     * Null when built with the no-argument constructor, in which case neither callback signals
     * anyone.
     */
    private final Semaphore semaphore;

    private PinAuthenticator pinFirst;
    private PinAuthenticator pinSecond;

    public PinEntryCallback2() { this.semaphore = null; }

    public PinEntryCallback2(Semaphore semaphore)
    {
        this.semaphore = semaphore;
    }

    @Override
    public void onPinEntered(PinAuthInput enteredPin, PinAuthInput confirmedPin)
    {
        SecureCodec.requireAllNotNull(enteredPin);
        SecureCodec.requireAllNotNull(confirmedPin);

        // The entered PIN is stored as pinSecond and the confirmation as pinFirst, each as the
        // PinAuthenticator returned by clone_2.
        this.pinSecond = (PinAuthenticator) enteredPin.clone_2();
        this.pinFirst = (PinAuthenticator) confirmedPin.clone_2();

        // Release comes only after both fields are set, so a thread woken by the semaphore sees
        // both PINs.
        releaseSemaphore();
    }

    @Override
    public void onPinEntryCancelled()
    {
        // Wipes any PINs kept from an earlier entry before waking the waiter.
        wipePins();
        releaseSemaphore();
    }

    /**
     * Returns null until a PIN has been entered, otherwise the result of deserialize on the stored
     * confirmation PIN.
     */
    public PinAuthenticator getPinFirst() {
        PinAuthenticator result = null;

        if( pinFirst != null) {
            result = pinFirst.deserialize();

        }

        return result;
    }

    public PinAuthenticator getPinSecond() {
        PinAuthenticator result = null;

        if( pinSecond != null) {
            result = pinSecond.deserialize();

        }

        return result;
    }


    private void releaseSemaphore() {
        if (semaphore != null) {
            semaphore.release();
        }
    }

    /**
     * Wipes each stored PIN that is present; the fields keep their references, so a later getter
     * still deserializes the wiped objects.
     */
    public void wipePins() {
        if (pinSecond != null) {
            pinSecond.wipe();
        }
        if (pinFirst != null) {
            pinFirst.wipe();
        }
    }
}
