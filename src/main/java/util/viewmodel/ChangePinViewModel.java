/*
 * Drives the change-PIN screen. changePin clears the keyboard and the form, shows a wait dialog
 * and asks the OTP SDK to change the PIN, with this object as the callback. The SDK answers
 * through onError or onSuccess, which turn the outcome into UI events. The screen observes three
 * LiveData streams: commands for one-off events, otpErrors for the failure code, and
 * progressState, which pairs a progress event with the string resource id of its text.
 */
package util.viewmodel;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import util.ui.UiEvent;

public final class ChangePinViewModel extends ViewModel implements OtpCallback {

    @NotNull
    public final MutableLiveData<UiEvent> _commands;

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> _otpErrors;

    @NotNull
    public final MutableLiveData<kotlin.Pair<UiEvent, Integer>> _progressState;

    public ChangePinViewModel() {
        super();
        this._commands = new MutableLiveData<>();
        this._otpErrors = new MutableLiveData<>();
        this._progressState = new MutableLiveData<>();
    }

    @Override // util.otp2.OtpCallback
    public void onError(@NotNull OtpModel.ErrorCode otpError) {
        Intrinsics.checkNotNullParameter(otpError, "otpError");
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._otpErrors.setValue(otpError);
        this._commands.setValue(UiEvent.RESET_UI);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@NotNull String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT);
        this._commands.setValue(UiEvent.RESET_UI);
        this._commands.setValue(UiEvent.NEXT_ACTIVITY);
    }

    public final void changePin(@NotNull String oldPin, @NotNull String newPin) {
        Intrinsics.checkNotNullParameter(oldPin, "oldPin");
        Intrinsics.checkNotNullParameter(newPin, "newPin");
        this._commands.setValue(UiEvent.HIDE_SOFT_KEYBOARD);
        this._commands.setValue(UiEvent.RESET_UI);
        // This uses postValue, unlike the commands above, so the progress pair reaches observers
        // on a later main-thread pass, after the two commands already sent.
        this._progressState.postValue(new kotlin.Pair<>(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT, Integer.valueOf(R.string.dialog_info_pleaseWait)));
        ApplicationGlobals.Companion.getOtpSdk().changePinForGeneration(oldPin, newPin, "normal", this);
    }

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> getOtpErrors() {
        return this._otpErrors;
    }

    @NotNull
    public final MutableLiveData<kotlin.Pair<UiEvent, Integer>> getProgressState() {
        return this._progressState;
    }

    @NotNull
    public final MutableLiveData<UiEvent> getCommands() {
        return this._commands;
    }
}
