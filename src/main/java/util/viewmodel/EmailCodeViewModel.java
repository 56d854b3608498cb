/*
 * Checks an emailed code by passing it to the OTP SDK's changePin, with this object as the
 * callback. The outcome becomes events on commands and a failure code on otpErrors, for the screen
 * to observe.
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

public final class EmailCodeViewModel extends ViewModel implements OtpCallback {

    @NotNull
    public final MutableLiveData<UiEvent> _commands;

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> _otpErrors;

    public EmailCodeViewModel() {
        super();
        this._commands = new MutableLiveData<>();
        this._otpErrors = new MutableLiveData<>();
    }

    @Override // util.otp2.OtpCallback
    public void onError(@NotNull OtpModel.ErrorCode error) {
        Intrinsics.checkNotNullParameter(error, "error");
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.setValue(UiEvent.RESET_UI);
        this._otpErrors.setValue(error);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@org.jetbrains.annotations.Nullable String s) {
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.setValue(UiEvent.SEND_DEVICE_TOKEN);
        this._commands.setValue(UiEvent.NEXT_FRAGMENT);
    }

    public final void validateEmail(@NotNull String emailCode) {
        Intrinsics.checkNotNullParameter(emailCode, "emailCode");
        // The same code is passed as both PIN arguments of the SDK call, and the mode is the
        // literal "normal".
        ApplicationGlobals.Companion.getOtpSdk().changePin(emailCode, emailCode, "normal", this);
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
