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
 * View model for submitting the emailed code. It acts as its own SDK callback.
 */
public final class EmailCodeViewModel extends V implements OtpCallback {

    @l
    public final J<UiEvent> _commands;

    @l
    public final J<OtpModel.ErrorCode> _otpErrors;

    public EmailCodeViewModel() {
        super();
        J<UiEvent> commands = new J<>();
        this._commands = commands;
        this._otpErrors = new J<>();
    }

    /**
     * On failure the progress bar is hidden and the UI reset before the error is published.
     */
    @Override // util.otp2.OtpCallback
    public void onError(@l OtpModel.ErrorCode error) {
        L.p(error, "error");
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.r(UiEvent.RESET_UI);
        this._otpErrors.r(error);
    }

    /**
     * s is not used. The device token is sent before moving to the next fragment.
     */
    @Override // util.otp2.OtpCallback
    public void onSuccess(@util.Q5.m String s) {
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.r(UiEvent.SEND_DEVICE_TOKEN);
        this._commands.r(UiEvent.NEXT_FRAGMENT);
    }

    public final void validateEmail(@l String emailCode) {
        L.p(emailCode, "emailCode");
        ApplicationGlobals.Companion.getOtpSdk().changePin(emailCode, emailCode, "normal", this);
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
