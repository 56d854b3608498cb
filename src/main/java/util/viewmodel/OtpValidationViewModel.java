package util.viewmodel;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;
import eu.quamera.netsid.internal.view.activity.GenerateOTPActivity;

import util.Q5.l;
import util.Q5.m;
import util.U4.L;
import util.otp2.OtpModel;
import util.otp2.OtpSdk;
import util.s1.J;
import util.s1.V;
import util.ui.Logger;
import util.ui.UiEvent;

/**
 * Generates an OTP with a PIN or a fingerprint. It receives both the plain OTP callbacks and the
 * validation callbacks.
 */
public final class OtpValidationViewModel extends V implements OtpValidationCallback {

    @l
    public final J<UiEvent> _commands;

    @l
    public final J<util.v4.V<UiEvent, String>> _nextActivityData;

    @l
    public final J<OtpModel.ErrorCode> _otpErrors;

    @l
    public final J<util.v4.V<UiEvent, Integer>> _progressState;

    @l
    public final J<String> _messages;

    public OtpValidationViewModel() {
        super();
        J<UiEvent> commands = new J<>();
        this._commands = commands;
        this._otpErrors = new J<>();
        this._messages = new J<>();
        this._progressState = new J<>();
        this._nextActivityData = new J<>();
    }

    /**
     * Errors are published only for the old generation. Otherwise nothing is emitted here, and
     * validation failures arrive through onValidationFailed instead.
     */
    @Override // util.otp2.OtpCallback
    public void onError(@l OtpModel.ErrorCode otpError) {
        L.p(otpError, "otpError");
        if (OtpSdk.isOldGeneration()) {
            this._commands.o(UiEvent.RESET_UI);
            this._commands.o(UiEvent.HIDE_PROGRESS_BAR);
            this._otpErrors.o(otpError);
        }
    }

    /**
     * A validation failure only logs the message and code and shows a common alert. The error code
     * is not published to otpErrors.
     */
    @Override // util.viewmodel.OtpValidationCallback
    public void onValidationFailed(@l OtpModel.ErrorCode error) {
        L.p(error, "error");
        Logger.INSTANCE.logInfo("Validating OTP failed: " + error.getMessage() + ", errorcode = " + error.getCode());
        this._commands.o(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.o(UiEvent.SHOW_COMMON_ALERT_DIALOG);
    }

    /**
     * The message is published as it arrives.
     */
    @Override // util.otp2.OtpCallback
    public void onSuccess(@l String message) {
        L.p(message, "message");
        this._messages.o(message);
    }

    /**
     * The activity is finished, and the message is handed on paired with the event that starts the
     * next activity.
     */
    @Override // util.viewmodel.OtpValidationCallback
    public void onValidationSucceeded(@l String message) {
        L.p(message, "message");
        Logger.INSTANCE.logTaggedVerbose(GenerateOTPActivity.Companion.getTag(), "OTP validated successfully");
        this._commands.o(UiEvent.HIDE_PROGRESS_BAR);
        this._commands.o(UiEvent.FINISH_ACTIVITY);
        this._nextActivityData.o(new util.v4.V<>(UiEvent.START_NEXT_ACTIVITY_WITH_DATA, message));
    }

    /**
     * authMethodOrdinal is compared with AuthMethod ordinals. Any value other than PIN or
     * FINGERPRINT only hides the keyboard. otp may be null and is used only on the PIN path.
     */
    public final void validateOtp(int authMethodOrdinal, @m String otp) {
        this._commands.o(UiEvent.HIDE_SOFT_KEYBOARD);
        if (authMethodOrdinal == OtpModel.AuthMethod.PIN.ordinal()) {
            // Only the PIN path asserts first that no authentication is in progress.
            ApplicationGlobals.Companion.assertNotAuthInProgress();
            this._progressState.o(new util.v4.V<>(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT, Integer.valueOf(R.string.dialog_info_authenticating)));
            ApplicationGlobals.Companion.getOtpSdk().generateOtp(otp, OtpModel.AuthMethod.PIN, OtpModel.HaveMode.HAVE1, "normal", this);
        }
        if (authMethodOrdinal == OtpModel.AuthMethod.FINGERPRINT.ordinal()) {
            this._progressState.o(new util.v4.V<>(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT, Integer.valueOf(R.string.dialog_info_authenticating)));
            // The fingerprint path emits both the progress state with text and the plain progress
            // bar command.
            this._commands.o(UiEvent.SHOW_PROGRESS_BAR);
            ApplicationGlobals.Companion.getOtpSdk().generateOtpWithoutPin(OtpModel.AuthMethod.FINGERPRINT, OtpModel.HaveMode.HAVE1, "normal", this);
        }
    }

    @l
    public final J<OtpModel.ErrorCode> getOtpErrors() {
        return this._otpErrors;
    }

    @l
    public final J<String> getMessages() {
        return this._messages;
    }

    @l
    public final J<util.v4.V<UiEvent, String>> getNextActivityData() {
        return this._nextActivityData;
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
