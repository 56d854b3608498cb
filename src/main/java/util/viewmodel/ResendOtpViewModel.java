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
 * View model that requests a fresh session. It acts as its own SDK callback.
 */
public final class ResendOtpViewModel extends V implements OtpCallback {

    @l
    public final J<UiEvent> _commands;

    @l
    public final J<OtpModel.ErrorCode> _otpErrors;

    public ResendOtpViewModel() {
        super();
        J<UiEvent> commands = new J<>();
        this._commands = commands;
        this._otpErrors = new J<>();
    }

    /**
     * On failure only the progress text is hidden and the error published. The UI is not reset
     * here.
     */
    @Override // util.otp2.OtpCallback
    public void onError(@l OtpModel.ErrorCode otpError) {
        L.p(otpError, "otpError");
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._otpErrors.r(otpError);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@util.Q5.m String s) {
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._commands.r(UiEvent.NEXT_ACTIVITY);
    }

    /**
     * The progress text is shown before the request, so either callback has something to hide.
     */
    public final void resendOtp() {
        this._commands.r(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT);
        ApplicationGlobals.Companion.getOtpSdk().requestSession(this);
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
