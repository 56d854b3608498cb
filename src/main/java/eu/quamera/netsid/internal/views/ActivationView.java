/*
 * Activation form with three boxes: the activation code, the chosen PIN and its confirmation.
 * onStart builds the form once per instance, and each box's watcher runs the completion checks,
 * which also move focus forward. When all three boxes are complete, the form is validated and then
 * either submitted or cleared. submitActivation sends the code and PIN to the token client's
 * activate method behind a wait dialog, with this activity as callback. onSuccess then replaces
 * the whole task with ActivationSuccess, or onError reports the failure and clears the form;
 * onResume can resubmit when the inherited submitOnResume flag is set.
 */
package eu.quamera.netsid.internal.views;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.widget.EditText;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import util.app.AppConfig;
import util.app.BaseActivity;
import util.app.WaitDialog;
import util.compat.app.ActivityCallback;
import util.sdk.OperationCallback;
import util.sdk.OperationResult;
import util.tools.ActionBarUtils;
import util.tools.DialogUtils;
import util.tools.InputValidator;

public class ActivationView extends BaseActivity implements OperationCallback, ActivityCallback {
    public final static String TAG = ActivationView.class.getSimpleName();
    public EditText activationCodeBox = null;
    public EditText choosePinBox = null;
    public EditText confirmPinBox = null;

	/**
	 * Set in onPause and cleared in onResume; onStart reads it, so a restart after onStop keeps
	 * the existing form instead of rebuilding it.
	 */
	public boolean paused = false;

	/**
	 * Static entry points that the inner watchers use to reach the private validation and
	 * clearing.
	 */
	public static boolean isFormValid(final ActivationView view, final boolean showErrors) {
		return view.validateInputs(showErrors);
	}

	public static void clearFieldsFor(final ActivationView view) {view.clearFields();}



	/**
	 * Lengths are checked first and fail silently, so partial input never shows a dialog. Only a
	 * mismatch between the chosen and confirmed PIN can show one, and only when showErrors is
	 * true; for example, two complete PINs that differ in one digit fail on the match rule.
	 */
	private boolean validateInputs(boolean showErrors) {
		if (activationCodeBox.length() != AppConfig.PIN_LENGTH.intValue() ||
			choosePinBox.length() != AppConfig.PIN_LENGTH.intValue() ||
			confirmPinBox.length() != AppConfig.PIN_LENGTH.intValue())
			return false;
		if (!pinsMatch(choosePinBox.getText().toString(), confirmPinBox.getText().toString())) {
			if (showErrors)
				DialogUtils.showMessage(this,
                getResources().getString(R.string.error),
                getResources().getString(R.string.error_same_new_confirm_pin),
                getResources().getString(R.string.ok),
                false, null, Boolean.TRUE);
			return false;
		}
		return true;
	}

	private boolean pinsMatch(String chooseStringPin, String confirmStringPin) { return chooseStringPin.equals(confirmStringPin);}

	private void startActivation() {
		Log.i(TAG, "Doing activation");

		WaitDialog.dismiss(dialogHost);
				
        // setContentView replaces the layout, so the three boxes are looked up again and new
        // watchers are attached.
        setContentView(R.layout.activation_layout);
		ActionBarUtils.setup(this, false, getString(R.string.activation));
		setupActivationCodeBox();
		setupChoosePinBox();
		setupConfirmPinBox();
	}

	/**
	 * Called after each submit and each error, so the entered PIN does not stay on screen once it
	 * has been sent or rejected.
	 */
	private void clearFields() {
		activationCodeBox.setText("");
		activationCodeBox.requestFocus();
		activationCodeBox.setCursorVisible(true);
		choosePinBox.setText("");
		confirmPinBox.setText("");
	}

	@Override
	public void onError(OperationResult.Failure errorMsg) {
		// The failure's code and message go to the inherited error dialog, and the form is cleared
		// so the user starts over.
		showErrorDialog(errorMsg.getCode(), R.string.activation_error, null, errorMsg.getMessage(), false);
		clearFields();
		WaitDialog.dismiss(dialogHost);
	}

	@Override
	public void onSuccess(String confirmationText) {
		Log.i(TAG, "Operation success. Activation done");

		WaitDialog.dismiss(dialogHost);
		// The cleared task means Back from ActivationSuccess cannot return to this form.
		Intent intent = new Intent(appContext, ActivationSuccess.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivityForResult(intent, 0);
		finish();


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		setupMenuItem(menu, R.id.reset_activation_code);
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		paused = false;
		WaitDialog.dismiss(dialogHost);
		// A resubmit happens only when submitOnResume is set and the current inputs pass the
		// silent validation.
		if (submitOnResume && (this.validateInputs(false)))
			submitActivation();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!paused) {
			startActivation();
		}
	}
	
    /**
     * Setup EditText field for activation code input
     */
    public void setupActivationCodeBox() {
    	activationCodeBox = (EditText) findViewById(R.id.activationCodeTextBox);
    	setMaxLength(activationCodeBox, AppConfig.ACTIVATION_CODE_LENGTH);
		activationCodeBox.requestFocus();
        activationCodeBox.addTextChangedListener(new ActivationCodeWatcher());
    }
    
    /**
     * Setup EditText field for initial PIN number.
     */
    public void setupChoosePinBox() {
    	choosePinBox = (EditText) findViewById(R.id.choosePINTextBox);
    	setMaxLength(choosePinBox, AppConfig.PIN_LENGTH);
        choosePinBox.addTextChangedListener(new ChoosePinWatcher());
    }
    
    /**
     * Setup EditText field for confirming the PIN number.
     */
    public void setupConfirmPinBox() {
    	confirmPinBox = (EditText) findViewById(R.id.confirmPINTextBox);
    	setMaxLength(confirmPinBox, AppConfig.PIN_LENGTH);
        confirmPinBox.addTextChangedListener(new ConfirmPinWatcher());
    }

    /**
     * Method to handle submit activation.
     * Will check if the input is complete and if the PIN numbers match.
     * If input is ok, the activation is requested while showing a "please wait" message.
     */
    public void submitActivation() {
    	Log.i(TAG, "Do activation");
        // Validation runs again, silently, because onResume can call this method directly.
        if (!isFormValid(this, false)) return;
        // The texts are read before clearFields empties the boxes. Only the confirmed PIN is sent,
        // and validation has already required it to equal the chosen PIN.
        String activationCodeText = activationCodeBox.getText().toString();

        String confirmPinText = confirmPinBox.getText().toString();
        clearFields();
        WaitDialog.show(getResources().getString(R.string.please_wait), dialogHost);

        ((ApplicationGlobals) getApplication()).getTokenClient().activate(activationCodeText, confirmPinText, "normal", this);
    }

	/**
	 * A box is complete when it holds at least the required number of characters and
	 * InputValidator accepts them; a complete box also moves focus on. The three checks pass focus
	 * in a ring: code to chosen PIN, chosen PIN to confirm, confirm back to code.
	 */
	public boolean isActivationCodeComplete() {
		if (activationCodeBox.length() < AppConfig.ACTIVATION_CODE_LENGTH)
			return false;
		String s = activationCodeBox.getText().toString();
		if (!InputValidator.isValid(s))
			return false;
		choosePinBox.requestFocus();
		return true;
	}
	public boolean isChoosePinComplete() {
		if (choosePinBox.length() < AppConfig.PIN_LENGTH)
			return false;
		String s = choosePinBox.getText().toString();
		if (!InputValidator.isValid(s))
			return false;
		confirmPinBox.requestFocus();
		return true;
	}
	public boolean isConfirmPinComplete() {
		if (confirmPinBox.length() < AppConfig.PIN_LENGTH)
			return false;
		String s = confirmPinBox.getText().toString();
		if (!InputValidator.isValid(s))
			return false;
		activationCodeBox.requestFocus();
		return true;
	}

    public class ActivationCodeWatcher implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		/**
		 * The && chain stops at the first incomplete box, so focus ends on the box after the last
		 * complete one. For example, typing the final code character, if the code is accepted,
		 * while the PIN box is empty moves focus to that PIN box. Only when all three boxes are
		 * complete is the form validated with dialogs, and then submitted or cleared.
		 */
		public void afterTextChanged(Editable s) { if (!(isActivationCodeComplete() && isChoosePinComplete() && isConfirmPinComplete())) return; if (isFormValid(ActivationView.this, true)) submitActivation(); else clearFieldsFor(ActivationView.this); }
	}

	public class ChoosePinWatcher implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		/**
		 * Same flow starting from the chosen PIN, so finishing that box moves focus to the confirm
		 * box first.
		 */
		public void afterTextChanged(Editable s) { if (!(isChoosePinComplete() && isConfirmPinComplete() && isActivationCodeComplete())) return; if (isFormValid(ActivationView.this, true)) submitActivation(); else clearFieldsFor(ActivationView.this); }
	}

	public class ConfirmPinWatcher implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		/**
		 * Starts from the confirm box; when all three checks pass, focus has gone round the ring
		 * and ends on the confirm box again before validation.
		 */
		public void afterTextChanged(Editable s) { if (!(isConfirmPinComplete() && isActivationCodeComplete() && isChoosePinComplete())) return; if (isFormValid(ActivationView.this, true)) submitActivation(); else clearFieldsFor(ActivationView.this); }
	}
}
