/*
 * Submits a national id and a mobile number, which asks the OTP SDK for an SMS code, with this
 * object as the callback. submitNationalId resets the form and shows progress first. The SDK
 * answer then hides the keyboard and the progress, and either requests the next fragment or resets
 * the form and publishes the error code. The screen reads these through commands and otpErrors.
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

public final class NationalIdViewModel extends ViewModel implements OtpCallback {

    @NotNull
    public final MutableLiveData<UiEvent> _commands;

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> _otpErrors;

    public NationalIdViewModel() {
        super();
        this._commands = new MutableLiveData<>();
        this._otpErrors = new MutableLiveData<>();
    }

    @Override // util.otp2.OtpCallback
    public void onError(@NotNull OtpModel.ErrorCode otpError) {
        Intrinsics.checkNotNullParameter(otpError, "otpError");
        this._commands.setValue(UiEvent.HIDE_SOFT_KEYBOARD);
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.setValue(UiEvent.RESET_UI);
        this._otpErrors.setValue(otpError);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@org.jetbrains.annotations.Nullable String s) {
        this._commands.setValue(UiEvent.HIDE_SOFT_KEYBOARD);
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.setValue(UiEvent.NEXT_FRAGMENT);
    }

    public final void submitNationalId(@NotNull String nationalId, @NotNull String mobileNumberWithPrefix) {
        Intrinsics.checkNotNullParameter(nationalId, "nationalId");
        Intrinsics.checkNotNullParameter(mobileNumberWithPrefix, "mobileNumberWithPrefix");
        // The reset and the progress bar go out before the SDK call, so the progress is shown
        // while the request is pending.
        this._commands.setValue(UiEvent.RESET_UI);
        this._commands.setValue(UiEvent.SHOW_PROGRESS_BAR);
        // The mode comes first, then the id and the number with its prefix.
        ApplicationGlobals.Companion.getOtpSdk().requestSmsCode("normal", nationalId, mobileNumberWithPrefix, this);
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
