/*
 * Generates and validates an OTP, by PIN or by fingerprint, through the OTP SDK, with this object
 * as the callback. validateOtp chooses the SDK call from the auth method's ordinal. The callbacks
 * report back on five LiveData streams: commands, otpErrors, messages, progressState, and
 * nextActivityData, which carries the result for the next screen. Commands that are sent from the
 * callbacks go through postCommands, which runs them on the main thread.
 */
package util.viewmodel;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;
import eu.quamera.netsid.internal.view.activity.GenerateOTPActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;
import util.otp2.OtpModel;
import util.otp2.OtpSdk;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import util.ui.Logger;
import util.ui.UiEvent;

public final class OtpValidationViewModel extends ViewModel implements OtpValidationCallback {

    @NotNull
    public final MutableLiveData<UiEvent> _commands;

    /**
     * Pairs the START_NEXT_ACTIVITY_WITH_DATA event with the message from a successful validation.
     */
    @NotNull
    public final MutableLiveData<kotlin.Pair<UiEvent, String>> _nextActivityData;

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> _otpErrors;

    @NotNull
    public final MutableLiveData<kotlin.Pair<UiEvent, Integer>> _progressState;

    @NotNull
    public final MutableLiveData<String> _messages;

    public OtpValidationViewModel() {
        super();
        this._commands = new MutableLiveData<>();
        this._otpErrors = new MutableLiveData<>();
        this._messages = new MutableLiveData<>();
        this._progressState = new MutableLiveData<>();
        this._nextActivityData = new MutableLiveData<>();
    }

    @Override // util.otp2.OtpCallback
    public void onError(@NotNull OtpModel.ErrorCode otpError) {
        Intrinsics.checkNotNullParameter(otpError, "otpError");
        // Errors are acted on only when OtpSdk.isOldGeneration() returns true. Otherwise this
        // callback changes nothing.
        if (OtpSdk.isOldGeneration()) {
            postCommands(UiEvent.RESET_UI, UiEvent.HIDE_PROGRESS_BAR);
            this._otpErrors.postValue(otpError);
        }
    }

    @Override // util.viewmodel.OtpValidationCallback
    public void onValidationFailed(@NotNull OtpModel.ErrorCode error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // This logs the error's message and code, then shows the common alert dialog. It does not
        // publish to otpErrors.
        Logger.INSTANCE.logInfo("Validating OTP failed: " + error.getMessage() + ", errorcode = " + error.getCode());
        postCommands(UiEvent.HIDE_PROGRESS_BAR, UiEvent.SHOW_COMMON_ALERT_DIALOG);
    }

    /**
     * Posts one runnable to the main looper, which calls setValue for each event in order. A run
     * of postValue calls could drop all but the last value before observers see it, and setValue
     * is only allowed on the main thread. For example, postCommands(HIDE_PROGRESS_BAR,
     * FINISH_ACTIVITY) delivers both events, in that order.
     */
    private void postCommands(UiEvent... events) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (UiEvent event : events) {
                this._commands.setValue(event);
            }
        });
    }

    @Override // util.otp2.OtpCallback
    public void onSuccess(@NotNull String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this._messages.postValue(message);
    }

    @Override // util.viewmodel.OtpValidationCallback
    public void onValidationSucceeded(@NotNull String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Logger.INSTANCE.logTaggedVerbose(GenerateOTPActivity.Companion.getTag(), "OTP validated successfully");
        // The finish commands are queued on the main looper while the data pair is posted at once.
        // Both reach observers on a later main-thread pass.
        postCommands(UiEvent.HIDE_PROGRESS_BAR, UiEvent.FINISH_ACTIVITY);
        this._nextActivityData.postValue(new kotlin.Pair<>(UiEvent.START_NEXT_ACTIVITY_WITH_DATA, message));
    }

    /**
     * Compares the ordinal with each auth method, so an ordinal equal to PIN.ordinal() takes the
     * PIN path and FINGERPRINT.ordinal() the fingerprint path. Any other value only hides the
     * keyboard. The otp is used only on the PIN path.
     */
    public final void validateOtp(int authMethodOrdinal, @Nullable String otp) {
        this._commands.postValue(UiEvent.HIDE_SOFT_KEYBOARD);
        if (authMethodOrdinal == OtpModel.AuthMethod.PIN.ordinal()) {
            // The PIN path checks, before showing progress, that no authentication is already in
            // progress. The fingerprint path does not make this check.
            ApplicationGlobals.Companion.assertNotAuthInProgress();
            this._progressState.postValue(new kotlin.Pair<>(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT, Integer.valueOf(R.string.dialog_info_authenticating)));
            ApplicationGlobals.Companion.getOtpSdk().generateOtp(otp, OtpModel.AuthMethod.PIN, OtpModel.HaveMode.HAVE1, "normal", this);
        }
        if (authMethodOrdinal == OtpModel.AuthMethod.FINGERPRINT.ordinal()) {
            this._progressState.postValue(new kotlin.Pair<>(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT, Integer.valueOf(R.string.dialog_info_authenticating)));
            // The fingerprint path also sends a plain SHOW_PROGRESS_BAR command next to the
            // progress pair.
            postCommands(UiEvent.SHOW_PROGRESS_BAR);
            ApplicationGlobals.Companion.getOtpSdk().generateOtpWithoutPin(OtpModel.AuthMethod.FINGERPRINT, OtpModel.HaveMode.HAVE1, "normal", this);
        }
    }

    @NotNull
    public final MutableLiveData<OtpModel.ErrorCode> getOtpErrors() {
        return this._otpErrors;
    }

    @NotNull
    public final MutableLiveData<String> getMessages() {
        return this._messages;
    }

    @NotNull
    public final MutableLiveData<kotlin.Pair<UiEvent, String>> getNextActivityData() {
        return this._nextActivityData;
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
