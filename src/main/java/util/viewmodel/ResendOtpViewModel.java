/*
 * deleteAccount shows progress text and hands the request to the OTP SDK, with this object as the
 * callback. The answer hides the progress and either publishes the error code on otpErrors or
 * requests the next activity on commands. These two streams are what the screen observes.
 */
package util.viewmodel;

import eu.quamera.netsid.internal.ApplicationGlobals;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import util.ui.UiEvent;

/**
 * View model that deletes the account on the server. It acts as its own SDK callback.
 */
public final class ResendOtpViewModel extends ViewModel implements OtpCallback {

    @NotNull
    public final MutableLiveData<UiEvent> _commands;

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> _otpErrors;

    public ResendOtpViewModel() {
        super();
        this._commands = new MutableLiveData<>();
        this._otpErrors = new MutableLiveData<>();
    }

    @Override // util.otp2.OtpCallback
    public void onError(@NotNull OtpModel.ErrorCode otpError) {
        // Unlike the other flows here, a failure does not reset the UI. It only hides the progress
        // and publishes the code.
        Intrinsics.checkNotNullParameter(otpError, "otpError");
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._otpErrors.setValue(otpError);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@org.jetbrains.annotations.Nullable String s) {
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._commands.setValue(UiEvent.NEXT_ACTIVITY);
    }

    public final void deleteAccount() {
        // setValue must run on the main thread, so deleteAccount has to be called from it.
        this._commands.setValue(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT);
        ApplicationGlobals.Companion.getOtpSdk().deleteAccount(this);
    }

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> getOtpErrors() {
        return this._otpErrors;
    }

    @NotNull
    public final MutableLiveData<UiEvent> getCommands() {
        return this._commands;
    }
}
