package util.viewmodel;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import util.Q5.l;
import util.U4.L;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import util.s1.J;
import util.s1.V;
import util.ui.UiEvent;

/**
 * View model for changing the PIN. It passes itself to the SDK as the callback, so the result
 * arrives through onError or onSuccess.
 */
public final class ChangePinViewModel extends V implements OtpCallback {

    @l
    public final J<UiEvent> _commands;

    @l
    public final J<OtpModel.ErrorCode> _otpErrors;

    @l
    public final J<util.v4.V<UiEvent, Integer>> _progressState;

    public ChangePinViewModel() {
        super();
        J<UiEvent> commands = new J<>();
        this._commands = commands;
        this._otpErrors = new J<>();
        this._progressState = new J<>();
    }

    /**
     * On failure the progress text is hidden before the error is published, and the UI is reset
     * last.
     */
    @Override // util.otp2.OtpCallback
    public void onError(@l OtpModel.ErrorCode otpError) {
        L.p(otpError, "otpError");
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._otpErrors.r(otpError);
        this._commands.r(UiEvent.RESET_UI);
    }

    /**
     * On success the UI is reset before the next activity is opened.
     */
    @Override // util.otp2.OtpCallback
    public void onSuccess(@l String s) {
        L.p(s, "s");
        this._commands.r(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._commands.r(UiEvent.RESET_UI);
        this._commands.r(UiEvent.NEXT_ACTIVITY);
    }

    public final void changePin(@l String oldPin, @l String newPin) {
        L.p(oldPin, "oldPin");
        L.p(newPin, "newPin");
        this._commands.r(UiEvent.HIDE_SOFT_KEYBOARD);
        this._commands.r(UiEvent.RESET_UI);
        // The pair carries a string resource id, which is the text shown with the progress bar.
        this._progressState.o(new util.v4.V<>(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT, Integer.valueOf(R.string.dialog_info_pleaseWait)));
        // The mode is always "normal", and this object receives the result.
        ApplicationGlobals.Companion.getOtpSdk().changePinForGeneration(oldPin, newPin, "normal", this);
    }

    @l
    public final J<OtpModel.ErrorCode> getOtpErrors() {
        return this._otpErrors;
    }

    @l
    public final J<util.v4.V<UiEvent, Integer>> getProgressState() {
        return this._progressState;
    }

    @l
    public final J<UiEvent> getCommands() {
        return this._commands;
    }
}
