package eu.quamera.netsid.internal.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.biometric.BiometricPrompt;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import java.util.concurrent.Executor;

import androidx.annotation.NonNull;
import util.biometric.BiometricChecker;
import util.common.ActionBarHelper;
import util.common.BiometricUtils;
import util.common.DebugLog;
import util.common.InputValidator;
import util.common.UiUtils;
import util.content.ContextUtils;
import util.logic.LogicCallback;
import util.logic.LogicTypes;
import util.logic.SessionState;
import util.ui.BaseActivity;
import util.ui.Constants;
import util.ui.ProgressDialogHelper;

/**
 * Activity where the user unlocks OTP generation either with a biometric prompt, started on
 * creation, or by typing the PIN. Both paths end in generateOtp, and the result arrives through
 * the LogicCallback methods.
 */
public class GenerateActivationCodeActivity extends BaseActivity implements LogicCallback {
    public static final String TAG = GenerateActivationCodeActivity.class.getName();
    public EditText pinInput = null;
    public Context context;
    public BiometricPrompt.PromptInfo promptInfo;
    public BiometricPrompt biometricPrompt;

    private void startBiometricAuthentication() {
        // biometricEnabled is checked both here and in the inner test. Whenever either check
        // fails, the code falls back to the PIN field and raises the keyboard.
        if (BiometricUtils.isSupported() && biometricEnabled) {
            if (BiometricUtils.isEnabled(getApplicationContext()) && biometricEnabled) {
                BiometricChecker biometricManager = BiometricChecker.from(this);
                // The numeric cases are result codes from canAuthenticate. Only 0 goes on to the
                // prompt. A code with no case also falls through to the prompt.
                switch (biometricManager.canAuthenticate()) {
                    case 0:
                        DebugLog.log(TAG, "App can authenticate using biometrics.");
                        break;
                    case 12:
                        DebugLog.log(TAG, "No biometric features available on this device.");
                        showSoftKeyboard();
                        //Prevents the biometric prompt from showing up
                        return;
                    // Returning here skips building and showing the prompt, so the PIN field is
                    // the only way in.
                    case 1:
                        DebugLog.log(TAG, "Biometric features are currently unavailable.");
                        showSoftKeyboard();
                        //Prevents the biometric prompt from showing up
                        return;
                    // Same early return as above, so the prompt is not shown when no credential is
                    // enrolled.
                    case 11:
                        DebugLog.log(TAG, "The user hasn't associated any biometric credentials with their account.");
                        showSoftKeyboard();
                        return;
                }

                // Prepare for authentication using biometrics by creating the prompt information.
                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .h(getResources().getString(R.string.biometric_dialog_title))
                        .g(getResources().getString(R.string.biometric_description))
                        .c(true)
                        .f(getResources().getString(R.string.cancel))
                        .build();
                // Callbacks run on the main executor, which lets them touch views and show alerts
                // directly.
                Executor executor = ContextUtils.getMainExecutor(this);
                biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // The negative button and the cancel or lockout codes are only logged,
                        // with no alert. Every error branch still ends by raising the keyboard so
                        // the PIN can be typed.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            DebugLog.log(TAG, "ERROR_NEGATIVE_BUTTON");
                        } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                            DebugLog.log(TAG, "ERROR_NO_BIOMETRICS");
                            UiUtils.showAlert(context, getResources().getString(R.string.biometric_error_biometric_not_enrolled_header), getResources().getString(R.string.biometric_error_not_enrolled_sub_header), getResources().getString(R.string.ok), false, null, false);
                        } else if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {
                            DebugLog.log(TAG, "ERROR_HW_UNAVAILABLE");
                            UiUtils.showAlert(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_hardware_not_supported), getResources().getString(R.string.ok), false, null, false);
                        } else if (errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT) {
                            DebugLog.log(TAG, "ERROR_HW_NOT_PRESENT");
                            UiUtils.showAlert(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_hardware_not_supported), getResources().getString(R.string.ok), false, null, false);
                        } else if (errorCode == BiometricPrompt.ERROR_UNABLE_TO_PROCESS) {
                            DebugLog.log(TAG, "ERROR_UNABLE_TO_PROCESS");
                            UiUtils.showAlert(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_sensor_unable_to_process), getResources().getString(R.string.ok), false, null, false);
                        } else if (
                                (errorCode == BiometricPrompt.ERROR_CANCELED) ||
                                (errorCode == BiometricPrompt.ERROR_USER_CANCELED) ||
                                (errorCode == BiometricPrompt.ERROR_LOCKOUT) ||
                                (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT)) {
                            DebugLog.log(TAG, "ERROR_CANCELED");
                        } else {
                            DebugLog.log(TAG, "Biometric not recognised");
                            UiUtils.showAlert(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_sensor_unable_to_process), getResources().getString(R.string.ok), false, null, false);
                        }
                        // Runs after every error branch, including a user cancel, so the PIN path
                        // stays open.
                        showSoftKeyboard();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        DebugLog.log(TAG, "Biometric not recognised");
                        showSoftKeyboard();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        DebugLog.log(TAG, "Biometric recognised successfully");
                        // The auth method is passed as an ordinal, so generateOtp has to compare
                        // it against the same enum ordinals.
                        generateOtp(LogicTypes.AuthMethod.FINGERPRINT.ordinal());
                    }
                });

                // Displays the "log in" prompt.
                biometricPrompt.authenticate(promptInfo);
            } else
                showSoftKeyboard();
        } else
            showSoftKeyboard();
    }

    private void initPinInput() {
        pinInput = findViewById(R.id.editTextInputPin);

        // Because the length is capped at PIN_LENGTH, the field cannot grow past a full PIN.
        BaseActivity.setMaxLength(pinInput, Constants.PIN_LENGTH);

        UiUtils.hideKeyboard(this);

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing happens until the fourth character. From then on, every edit runs
                // validatePin, which shows an alert while the PIN is still shorter than
                // PIN_LENGTH.
                if (editable.length() > 3) {
                    if (validatePin(pinInput.getText().toString().trim()))
                        generateOtp(LogicTypes.AuthMethod.PIN.ordinal());

                    // The border is reset and the error cleared on every edit past three
                    // characters, whether validation passed or not.
                    pinInput.setBackgroundResource(R.drawable.border_white);
                    clearError();
                }
            }
        });
    }

    private void init() {
        // context is read later by the biometric callbacks to show their alerts.
        this.context = this;
        ActionBarHelper.setup(this, true, getString(R.string.biometric_dialog_title));
        // The PIN input must be set up before biometric start, because the fallback paths call
        // showSoftKeyboard, which needs pinInput.
        initPinInput();
        startBiometricAuthentication();
    }

    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing while pinInput is null, that is, before initPinInput has run.
        if (inputMethodManager != null && pinInput != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            pinInput.requestFocus();
        }
    }

    /**
     * Validate Pin
     * <br>
     * Validate the Pin and shows an error message if the pin entered does not validate.
     *
     * @param pin the pin to validate
     * @return a boolean with the result of the validation
     */

    private boolean validatePin(String pin) {
        // Checks run in order: empty, then too short, then format. Each failure shows its own
        // alert and returns false.
        if (pin.length() == 0) {
            UiUtils.showAlert(GenerateActivationCodeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_enter_pin), getResources().getString(R.string.ok), false, null, false);
            return false;
        } else if (pin.length() < Constants.PIN_LENGTH) {
            UiUtils.showAlert(GenerateActivationCodeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.not_valid_pin), getResources().getString(R.string.ok), false, null, false);
            return false;
        } else if (!InputValidator.isValid(pin)) {
            UiUtils.showAlert(GenerateActivationCodeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.wrong_personal_code), getResources().getString(R.string.ok), false, null, false);
            return false;
        }
        return true;
    }

    /**
     * Generate OTP callback method
     * <br>
     * Callback methods which is used after the OTP is generated.
     * <br>
     * It will displays a new view to the OTP.
     *
     * @param otp the generated OTP
     */
    @Override
    public void onSuccess(String otp) {
        // finish is called before OtpView is started, so going back from the OTP screen does not
        // return here.
        UiUtils.hideKeyboard(this);
        ProgressDialogHelper.dismiss(progressDialog);
        finish();
        Intent myIntent = new Intent(GenerateActivationCodeActivity.this, OtpView.class);
        myIntent.putExtra(Intent.EXTRA_TEXT, otp);
        startActivityForResult(myIntent, 0);
    }

    /**
     * Process error callback method
     * <br>
     * Callback methods which is used with response from application logic library
     * <br>
     * It will process the error.
     *
     * @param err of type ErrorDetails
     */
    @Override
    public void onError(LogicTypes.ErrorDetails err) {
        // Errors that arrive after the session has ended are ignored. This leaves the progress
        // dialog and PIN untouched.
        if (SessionState.isActive()) {
            clearPin();
            pinInput.requestFocus();
            UiUtils.showKeyboard(this, pinInput);
            ProgressDialogHelper.dismiss(progressDialog);
            // Process the error
            processError(err.getCode(), R.string.wrong_personal_code, pinInput, err.getDetails(), true);
        }
    }

    /**
     * On Create method
     * <br>
     * Method which is used to load the contents of the view, initialize all components with listener.
     *
     * @param savedInstanceState the saved instance state
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_activation_code);
        init();
    }

    /**
     * On Create Options menu
     * <br>
     * Create menu for the activity and add menu item on the activity.
     *
     * @param menu for the menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        BaseActivity.showMenuItem(menu, R.id.reset_activation_code);
        return true;
    }

    public void generateOtp(int authMethod) {
        // The two checks are independent ifs. A value that matches neither enum ordinal starts no
        // request.
        if (authMethod == LogicTypes.AuthMethod.PIN.ordinal()) {
            // The PIN is read again from the field and trimmed, the same way validatePin saw it.
            String localPin = pinInput.getText().toString().trim();
            ProgressDialogHelper.show(getResources().getString(R.string.generating_otp), progressDialog);
            ((ApplicationGlobals) getApplication()).getApplicationLogic().generatePinOtp(localPin, LogicTypes.AuthMethod.PIN, LogicTypes.AuthFactor.HAVE1, "normal", this);
        }
        if (authMethod == LogicTypes.AuthMethod.FINGERPRINT.ordinal()) {
            ProgressDialogHelper.show(getResources().getString(R.string.generating_otp), progressDialog);
            ((ApplicationGlobals) getApplication()).getApplicationLogic().generateBiometricOtp(LogicTypes.AuthMethod.FINGERPRINT, LogicTypes.AuthFactor.HAVE1, "normal", this);
        }
    }

    /**
     * Clear all text on the pin text field.
     */
    public void clearPin() {
        pinInput.setText("");
        pinInput.setCursorVisible(true);
    }

}
