package util.viewmodel;

import eu.quamera.netsid.internal.ApplicationGlobals;

import util.Q5.l;
import util.U4.L;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import util.s1.J;
import util.s1.V;
import util.ui.UiEvent;

/**
 * Registers with a session id. It acts as its own SDK callback.
 */
public final class SessionViewModel extends V implements OtpCallback {

    @l
    public final J<UiEvent> _commands;

    @l
    public final J<OtpModel.ErrorCode> _otpErrors;

    public SessionViewModel() {
        super();
        J<UiEvent> commands = new J<>();
        this._commands = commands;
        this._otpErrors = new J<>();
    }

    /**
     * On failure the SMS receiver is registered again after the UI reset, and the error is
     * published last.
     */
    @Override // util.otp2.OtpCallback
    public void onError(@l OtpModel.ErrorCode otpError) {
        L.p(otpError, "otpError");
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.r(UiEvent.RESET_UI);
        this._commands.r(UiEvent.REGISTER_SMS_RECEIVER);
        this._otpErrors.r(otpError);
    }

    /**
     * s is not used. The SMS receiver is unregistered before the device token is sent and the next
     * fragment opens.
     */
    @Override // util.otp2.OtpCallback
    public void onSuccess(@util.Q5.m String s) {
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.r(UiEvent.UNREGISTER_SMS_RECEIVER);
        this._commands.r(UiEvent.SEND_DEVICE_TOKEN);
        this._commands.r(UiEvent.NEXT_FRAGMENT);
    }

    public final void startSession(@l String sessionsId) {
        L.p(sessionsId, "sessionsId");
        ApplicationGlobals.Companion.getOtpSdk().register(sessionsId, "normal", true, this);
    }

    @l
    public final J<OtpModel.ErrorCode> getOtpErrors() {
        return this._otpErrors;
    }

    @l
    public final J<UiEvent> getCommands() {
        return this._commands;
    }
}
