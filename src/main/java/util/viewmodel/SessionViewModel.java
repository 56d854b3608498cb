/*
 * Starts a session by registering with the OTP SDK, using the given session id, mode "normal" and
 * a true flag, with this object as the callback. A failure hides the progress, resets the form,
 * registers the SMS receiver again and then publishes the error code. Success unregisters the SMS
 * receiver, sends the device token and requests the next fragment. The screen observes commands
 * and otpErrors.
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

public final class SessionViewModel extends ViewModel implements OtpCallback {

    @NotNull
    public final MutableLiveData<UiEvent> _commands;

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> _otpErrors;

    public SessionViewModel() {
        super();
        this._commands = new MutableLiveData<>();
        this._otpErrors = new MutableLiveData<>();
    }

    @Override // util.otp2.OtpCallback
    public void onError(@NotNull OtpModel.ErrorCode otpError) {
        Intrinsics.checkNotNullParameter(otpError, "otpError");
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.setValue(UiEvent.RESET_UI);
        this._commands.setValue(UiEvent.REGISTER_SMS_RECEIVER);
        this._otpErrors.setValue(otpError);
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@org.jetbrains.annotations.Nullable String s) {
        this._commands.setValue(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.setValue(UiEvent.UNREGISTER_SMS_RECEIVER);
        this._commands.setValue(UiEvent.SEND_DEVICE_TOKEN);
        this._commands.setValue(UiEvent.NEXT_FRAGMENT);
    }

    public final void startSession(@NotNull String sessionsId) {
        Intrinsics.checkNotNullParameter(sessionsId, "sessionsId");
        ApplicationGlobals.Companion.getOtpSdk().register(sessionsId, "normal", true, this);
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
