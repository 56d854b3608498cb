package eu.quamera.netsid.internal.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import java.util.concurrent.Executor;

import androidx.annotation.NonNull;
import util.base.BaseActivity;
import util.binding.RelativeFormBinding;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import util.otp2.OtpSdk;
import util.security.StringUtils;
import util.ui.DialogHelper;
import util.ui.Logger;
import util.ui.ToolbarHelper;

/**
 * Activity where the user unlocks OTP generation either with a biometric prompt, started on
 * creation, or by typing the PIN. Both paths end in generateOtp, and the result arrives through
 * the OtpCallback methods.
 */
public class GenerateOTPActivity extends BaseActivity implements OtpCallback {
    public static final String TAG = GenerateOTPActivity.class.getName();
    public static final Companion Companion = new Companion();
    private static final int PIN_LENGTH = 4;
    public EditText pinInput = null;
    public Context context;
    public BiometricPrompt.PromptInfo promptInfo;
    public BiometricPrompt biometricPrompt;
    public AlertDialog progressDialog;
    private RelativeFormBinding binding;

    /** Gives the tag to callers written for a Kotlin companion object. */
    public static final class Companion {
        public String getTag() {
            return TAG;
        }
    }

    private void startBiometricAuthentication() {
        // Biometrics need an activated token and a PIN the SDK saved for fingerprint use. Whenever
        // either check fails, the code falls back to the PIN field and raises the keyboard.
        if (OtpSdk.isActivated()) {
            if (OtpSdk.hasPin()) {
                BiometricManager biometricManager = BiometricManager.from(this);
                // The numeric cases are result codes from canAuthenticate. Only 0 goes on to the
                // prompt. A code with no case also falls through to the prompt.
                switch (biometricManager.canAuthenticate()) {
                    case 0:
                        Logger.INSTANCE.logTagged(TAG, "App can authenticate using biometrics.");
                        break;
                    case 12:
                        Logger.INSTANCE.logTagged(TAG, "No biometric features available on this device.");
                        showSoftKeyboard();
                        //Prevents the biometric prompt from showing up
                        return;
                    // Returning here skips building and showing the prompt, so the PIN field is
                    // the only way in.
                    case 1:
                        Logger.INSTANCE.logTagged(TAG, "Biometric features are currently unavailable.");
                        showSoftKeyboard();
                        //Prevents the biometric prompt from showing up
                        return;
                    // Same early return as above, so the prompt is not shown when no credential is
                    // enrolled.
                    case 11:
                        Logger.INSTANCE.logTagged(TAG, "The user hasn't associated any biometric credentials with their account.");
                        showSoftKeyboard();
                        return;
                }

                // Prepare for authentication using biometrics by creating the prompt information.
                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getResources().getString(R.string.biometric_dialog_title))
                        .setDescription(getResources().getString(R.string.biometric_description))
                        .setConfirmationRequired(true)
                        .setNegativeButtonText(getResources().getString(R.string.cancel))
                        .build();
                // Callbacks run on the main executor, which lets them touch views and show alerts
                // directly.
                Executor executor = ContextCompat.getMainExecutor(this);
                biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // The negative button and the cancel or lockout codes are only logged,
                        // with no alert. Every error branch still ends by raising the keyboard so
                        // the PIN can be typed.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            Logger.INSTANCE.logTagged(TAG, "ERROR_NEGATIVE_BUTTON");
                        } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                            Logger.INSTANCE.logTagged(TAG, "ERROR_NO_BIOMETRICS");
                            DialogHelper.INSTANCE.showOptionDialog(context, getResources().getString(R.string.biometric_error_biometric_not_enrolled_header), getResources().getString(R.string.biometric_error_not_enrolled_sub_header), getResources().getString(R.string.ok), false, null, false, false);
                        } else if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {
                            Logger.INSTANCE.logTagged(TAG, "ERROR_HW_UNAVAILABLE");
                            DialogHelper.INSTANCE.showOptionDialog(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_hardware_not_supported), getResources().getString(R.string.ok), false, null, false, false);
                        } else if (errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT) {
                            Logger.INSTANCE.logTagged(TAG, "ERROR_HW_NOT_PRESENT");
                            DialogHelper.INSTANCE.showOptionDialog(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_hardware_not_supported), getResources().getString(R.string.ok), false, null, false, false);
                        } else if (errorCode == BiometricPrompt.ERROR_UNABLE_TO_PROCESS) {
                            Logger.INSTANCE.logTagged(TAG, "ERROR_UNABLE_TO_PROCESS");
                            DialogHelper.INSTANCE.showOptionDialog(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_sensor_unable_to_process), getResources().getString(R.string.ok), false, null, false, false);
                        } else if (
                                (errorCode == BiometricPrompt.ERROR_CANCELED) ||
                                (errorCode == BiometricPrompt.ERROR_USER_CANCELED) ||
                                (errorCode == BiometricPrompt.ERROR_LOCKOUT) ||
                                (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT)) {
                            Logger.INSTANCE.logTagged(TAG, "ERROR_CANCELED");
                        } else {
                            Logger.INSTANCE.logTagged(TAG, "Biometric not recognised");
                            DialogHelper.INSTANCE.showOptionDialog(context, getResources().getString(R.string.error), getResources().getString(R.string.biometric_error_sensor_unable_to_process), getResources().getString(R.string.ok), false, null, false, false);
                        }
                        // Runs after every error branch, including a user cancel, so the PIN path
                        // stays open.
                        showSoftKeyboard();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Logger.INSTANCE.logTagged(TAG, "Biometric not recognised");
                        showSoftKeyboard();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Logger.INSTANCE.logTagged(TAG, "Biometric recognised successfully");
                        // The auth method is passed as an ordinal, so generateOtp has to compare
                        // it against the same enum ordinals.
                        generateOtp(OtpModel.AuthMethod.FINGERPRINT.ordinal());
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
        pinInput = binding.inputField;

        // Because the length is capped at PIN_LENGTH, the field cannot grow past a full PIN.
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});

        DialogHelper.INSTANCE.hideKeyboard(this);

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
                        generateOtp(OtpModel.AuthMethod.PIN.ordinal());

                    // The border is reset on every edit past three characters, whether validation
                    // passed or not.
                    pinInput.setBackgroundResource(R.drawable.border_white);
                }
            }
        });
    }

    private void init() {
        // context is read later by the biometric callbacks to show their alerts.
        this.context = this;
        progressDialog = DialogHelper.INSTANCE.buildProgressDialog(this).create();
        ToolbarHelper.INSTANCE.setupToolbarBasic(this, true, getString(R.string.biometric_dialog_title));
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
            DialogHelper.INSTANCE.showOptionDialog(GenerateOTPActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_enter_pin), getResources().getString(R.string.ok), false, null, false, false);
            return false;
        } else if (pin.length() < PIN_LENGTH) {
            DialogHelper.INSTANCE.showOptionDialog(GenerateOTPActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.not_valid_pin), getResources().getString(R.string.ok), false, null, false, false);
            return false;
        } else if (!StringUtils.isNumeric(pin)) {
            DialogHelper.INSTANCE.showOptionDialog(GenerateOTPActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.wrong_personal_code), getResources().getString(R.string.ok), false, null, false, false);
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
        // finish is called before ShowGeneratedOTPActivity is started, so going back from the OTP
        // screen does not return here.
        DialogHelper.INSTANCE.hideKeyboard(this);
        progressDialog.dismiss();
        finish();
        Intent myIntent = new Intent(GenerateOTPActivity.this, ShowGeneratedOTPActivity.class);
        myIntent.putExtra(Intent.EXTRA_TEXT, otp);
        startActivityForResult(myIntent, 0);
    }

    /**
     * Process error callback method
     * <br>
     * Callback methods which is used with response from the OTP SDK
     * <br>
     * It will process the error.
     *
     * @param err of type ErrorCode
     */
    @Override
    public void onError(OtpModel.ErrorCode err) {
        // Errors that arrive after the screen has started finishing are ignored. This leaves the
        // progress dialog and PIN untouched.
        if (!isFinishing()) {
            clearPin();
            pinInput.requestFocus();
            DialogHelper.INSTANCE.showKeyboard(this, pinInput);
            progressDialog.dismiss();
            // Process the error
            showErrorDialog(err.getCode(), R.string.wrong_personal_code, err.getMessage(), false);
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
        binding = RelativeFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setInsetsToStatusBar(binding.getRoot());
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
        return true;
    }

    public void generateOtp(int authMethod) {
        // The two checks are independent ifs. A value that matches neither enum ordinal starts no
        // request.
        if (authMethod == OtpModel.AuthMethod.PIN.ordinal()) {
            // The PIN is read again from the field and trimmed, the same way validatePin saw it.
            String localPin = pinInput.getText().toString().trim();
            progressDialog.show();
            ApplicationGlobals.Companion.getOtpSdk().generateOtp(localPin, OtpModel.AuthMethod.PIN, OtpModel.HaveMode.HAVE1, "normal", this);
        }
        if (authMethod == OtpModel.AuthMethod.FINGERPRINT.ordinal()) {
            progressDialog.show();
            ApplicationGlobals.Companion.getOtpSdk().generateOtpWithoutPin(OtpModel.AuthMethod.FINGERPRINT, OtpModel.HaveMode.HAVE1, "normal", this);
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
