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
 * Submits a national id and a mobile number to request an SMS code. It acts as its own SDK
 * callback.
 */
public final class NationalIdViewModel extends V implements OtpCallback {

    @l
    public final J<UiEvent> _commands;

    @l
    public final J<OtpModel.ErrorCode> _otpErrors;

    public NationalIdViewModel() {
        super();
        J<UiEvent> commands = new J<>();
        this._commands = commands;
        this._otpErrors = new J<>();
    }

    /**
     * Both outcomes hide the keyboard and the progress bar. On failure the UI is reset before the
     * error is published.
     */
    @Override // util.otp2.OtpCallback
    public void onError(@l OtpModel.ErrorCode otpError) {
        L.p(otpError, "otpError");
        this._commands.r(UiEvent.HIDE_SOFT_KEYBOARD);
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.r(UiEvent.RESET_UI);
        this._otpErrors.r(otpError);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@util.Q5.m String s) {
        this._commands.r(UiEvent.HIDE_SOFT_KEYBOARD);
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.r(UiEvent.NEXT_FRAGMENT);
    }

    /**
     * The UI is reset and the progress bar shown before the request, so both callbacks can hide
     * it.
     */
    public final void submitNationalId(@l String nationalId, @l String mobileNumberWithPrefix) {
        L.p(nationalId, "nationalId");
        L.p(mobileNumberWithPrefix, "mobileNumberWithPrefix");
        this._commands.o(UiEvent.RESET_UI);
        this._commands.o(UiEvent.SHOW_PROGRESS_BAR);
        ApplicationGlobals.Companion.getOtpSdk().requestSmsCode("normal", nationalId, mobileNumberWithPrefix, this);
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
