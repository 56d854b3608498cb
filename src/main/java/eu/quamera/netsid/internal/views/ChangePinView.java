/*
 * Lets the user change a PIN by typing the current PIN, a new PIN and its confirmation into three
 * boxes, each capped at AppConfig.PIN_LENGTH characters. A text watcher on each box runs the
 * per-box checks after every edit. Once all three boxes are complete, it validates the whole form
 * and then either submits it or clears it. Submission reads the old and new PINs, clears the
 * boxes, shows a wait dialog and passes the request to the application's token client with this
 * activity as the OperationCallback. On success the callback opens PinChangeSuccessView; on
 * failure it shows an error and resets the form.
 */
package eu.quamera.netsid.internal.views;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import util.app.AppConfig;
import util.app.BaseActivity;
import util.app.WaitDialog;
import util.sdk.OperationCallback;
import util.sdk.OperationResult;
import util.tools.ActionBarUtils;
import util.tools.DialogUtils;
import util.tools.InputValidator;

public class ChangePinView extends BaseActivity implements OperationCallback {
    public final static String TAG = ChangePinView.class.getSimpleName();
    public EditText oldPinBox = null;
    public EditText newPinBox = null;
    public EditText confirmPinBox = null;

    /**
     * Set by onPause and cleared by onResume; onStart reads it so that a return after a pause
     * keeps the existing layout, text and listeners instead of rebuilding them.
     */
    public boolean paused  = false;
    
    /**
     * The setup calls must follow setContentView because they look up the boxes by id in the
     * inflated layout.
     */
    private void initView()
    {
    	WaitDialog.dismiss(dialogHost);
        Log.d(TAG, "ChangePinView init");
    	setContentView(R.layout.change_pin_layout);
		ActionBarUtils.setup(this, true, getString(R.string.new_pin));
		setupOldPinBox();
		setupNewPinBox();
		setupConfirmPinBox();
    }
    
    private void clearFields()
    {
        // setText("") fires each box's watcher, but an empty box fails its length check, so
        // clearing never triggers a submit.
        if (oldPinBox != null)
        {
            oldPinBox.setText("");
            oldPinBox.requestFocus();
            oldPinBox.setCursorVisible(true);
        }
        newPinBox.setText("");
        confirmPinBox.setText("");
    }
    
    /**
     * Each per-box check rejects a box shorter than PIN_LENGTH or text that InputValidator
     * rejects. On success it moves focus along the cycle old, new, confirm, old, so a chain of
     * these checks leaves focus on the target of the last check that passed.
     */
    private boolean isConfirmPinValid()
    {
		if (confirmPinBox.length() < AppConfig.PIN_LENGTH)
			return false;
		String s = confirmPinBox.getText().toString();
		if (!InputValidator.isValid(s))
			return false;
		oldPinBox.requestFocus();
		return true;
    }

    private boolean isNewPinValid()
    {
		if (newPinBox.length() < AppConfig.PIN_LENGTH)
			return false;
		String s = newPinBox.getText().toString();
		if (!InputValidator.isValid(s))
			return false;
		confirmPinBox.requestFocus();
		return true;
    }
    
    private boolean isOldPinValid()
    {
		if (oldPinBox.length() < AppConfig.PIN_LENGTH)
			return false;
		String s = oldPinBox.getText().toString();
		if (!InputValidator.isValid(s))
			return false;
		newPinBox.requestFocus();
		return true;
    }
    
    /**
     * Static wrappers through which the inner watcher classes call the private checks on the outer
     * instance.
     */
    public static boolean checkOldPin(final ChangePinView view) { return view.isOldPinValid(); }
    public static boolean checkNewPin(final ChangePinView view) { return view.isNewPinValid(); }
    public static boolean checkConfirmPin(final ChangePinView view) { return view.isConfirmPinValid(); }
    
    
	public static boolean validateAllPins(ChangePinView view, boolean invokeFalseToast)
    {
		return view.validateForm(invokeFalseToast);
    }

    public static void submitPinChangeFor(ChangePinView view) {	view.submitPinChange(); }
    
    
    /**
     * Will check if the new PIN differs from the old one and matches its confirmation
     * @return true if new PIN is confirmed, false otherwise
     */
    private boolean validateForm(boolean isToastInvoked) {
    	// setMaxLength caps each box at PIN_LENGTH, so != only rejects boxes that are still being
    	// filled. For example, with PIN_LENGTH 4, old "1234" and new "1234" pass this test but
    	// fail pinsDiffer, which shows the different-PIN dialog when isToastInvoked.
    	if (oldPinBox.length() != AppConfig.PIN_LENGTH || newPinBox.length() != AppConfig.PIN_LENGTH)
    		return false;
    	if (!pinsDiffer())
    	{
    		if (isToastInvoked)
				DialogUtils.showMessage(this,
					getResources().getString(R.string.error),
					getResources().getString(R.string.errorPinsMustBeDifferent),
					getResources().getString(R.string.ok),
					false, null, Boolean.TRUE);
			return false;
    	}
    	else if (newPinBox.length() != AppConfig.PIN_LENGTH || confirmPinBox.length() != AppConfig.PIN_LENGTH)
    		return false;
    	else if (!confirmMatches())
    	{
    		if (isToastInvoked)
				DialogUtils.showMessage(this,
					getResources().getString(R.string.error),
					getResources().getString(R.string.errorPinsMustBeEqual),
					getResources().getString(R.string.ok),
					false, null, Boolean.TRUE);
			return false;
    	}
    	else
    		return true;
    }

	//Will check if the confirm PIN number match new
    private boolean confirmMatches() { return confirmPinBox.getText().toString().equals(newPinBox.getText().toString()); }

	//Will check if the new PIN numbers differ from old PIN
    private boolean pinsDiffer() { return !oldPinBox.getText().toString().equals(newPinBox.getText().toString()); }

    /**
     * Setup next button
     */
    private void setupNextButton() {
    	Button button = (Button)findViewById(R.id.next);
        // Does nothing when the layout has no next button.
        if (button != null) {
            button.setOnClickListener(v -> submitPinChange());
        }
    }

    /**
     * Method to handle change PIN
     * Will check if the new PIN differs from the old one, and if new PIN matches its confirmation.
     * If input is ok, the change is requested while showing a progress message.
     */
    private void submitPinChange() {
        Log.i(TAG, "doChangePin");
        // Validated again without dialogs, so a call from onResume or the button cannot send an
        // incomplete or mismatched form.
        if (!validateForm(false))
            return;

        InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The text must be read before clearFields empties the boxes; the confirmation is not
		// needed because validation proved it equals the new PIN.
		String oldPinText = hideKeyboardAndGetText(inputMgr, oldPinBox);
		String newPinText = hideKeyboardAndGetText(inputMgr, newPinBox);
        clearFields();
        // The dialog stays up until onError, onSuccess, onResume or initView dismisses it.
        WaitDialog.show(getResources().getString(R.string.changing_personal_code), dialogHost);

        ((ApplicationGlobals) getApplication()).getTokenClient().changePin(oldPinText, newPinText, "normal", this);
    }
    
    public static String hideKeyboardAndGetText(InputMethodManager inputMgr, EditText editText) {
    	// Flag 0 hides the soft keyboard unconditionally for the window that holds the box.
    	inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		return editText.getText().toString();
    }

	@Override
	public void onError(OperationResult.Failure errorMsg) {
    	// Shows the failure's code and message under the pin_change_fail title, then empties the
    	// boxes so the user starts again from the old PIN.
    	showErrorDialog(errorMsg.getCode(), R.string.pin_change_fail, null, errorMsg.getMessage(), true);
        clearFields();
        WaitDialog.dismiss(dialogHost);
		
	}

	@Override
	public void onSuccess(String confirmationText) {
		Log.i(TAG, "Change PIN success");
        WaitDialog.dismiss(dialogHost);
		// finish removes this screen once the success screen has been launched.
		Intent intent = new Intent(appContext, PinChangeSuccessView.class);
		startActivityForResult(intent, 0);
		finish();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    Log.i(TAG, "onResume");	
	    paused = false;
	    WaitDialog.dismiss(dialogHost);
	    // A submission is made on resume only when the submitOnResume flag is set and the boxes
	    // still hold a valid form.
	    if (submitOnResume && validateForm(false))
	    	submitPinChange();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    Log.i(TAG, "onPause");
	    paused = true;	    
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// On the first start paused is false and the view is built; after onPause and onStop,
		// paused is still true, so the next onStart skips the rebuild.
		if (!paused)
			initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

    
    /**
     * Setup EditText field for entering current PIN number.
     */
    public void setupOldPinBox() {
    	// Each setup finds its box, caps its length and attaches its watcher; only the old box
    	// takes the initial focus.
    	oldPinBox = (EditText) findViewById(R.id.enter_old_pin_textbox);
    	if (oldPinBox != null) {
			setMaxLength(oldPinBox, AppConfig.PIN_LENGTH);
            oldPinBox.requestFocus();
		    oldPinBox.addTextChangedListener(new OldPinWatcher());
        }
    }
    
    /**
     * Setup EditText field for the new PIN number.
     */
    public void setupNewPinBox() {
    	newPinBox = (EditText) findViewById(R.id.choose_new_pinTextBox);
    	if (newPinBox != null) {
			setMaxLength(newPinBox, AppConfig.PIN_LENGTH);
			newPinBox.addTextChangedListener(new NewPinWatcher());
        }
    }
    
    /**
     * Setup EditText field for confirming the PIN number.
     */
    public void setupConfirmPinBox() {
    	confirmPinBox = (EditText) findViewById(R.id.confirm_new_pinTextBox);
    	if (confirmPinBox != null) {
			setMaxLength(confirmPinBox, AppConfig.PIN_LENGTH);
			confirmPinBox.addTextChangedListener(new ConfirmPinWatcher());
        }
    }

    public class ConfirmPinWatcher implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		/**
		 * The checks run confirm, old, new, and on success move focus to old, then new, then
		 * confirm, so focus lands back on the edited box. Any short or invalid box stops here
		 * quietly. validateAllPins shows any error dialog, and a failed form is wiped with focus
		 * on the old box.
		 */
		public void afterTextChanged(Editable s) { if (!(checkConfirmPin(ChangePinView.this) && checkOldPin(ChangePinView.this) && checkNewPin(ChangePinView.this))) return; if (validateAllPins(ChangePinView.this, true)) submitPinChangeFor(ChangePinView.this); else { oldPinBox.setText(""); oldPinBox.requestFocus(); newPinBox.setText("");confirmPinBox.setText(""); } }
	}

	public class NewPinWatcher implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		/**
		 * Same flow starting from the new box: typing the last digit of the new PIN while the
		 * other two boxes are full ends with focus on the new box and then validates.
		 */
		public void afterTextChanged(Editable s) { if (!(checkNewPin(ChangePinView.this) && checkConfirmPin(ChangePinView.this) && checkOldPin(ChangePinView.this))) return; if (validateAllPins(ChangePinView.this, true)) submitPinChangeFor(ChangePinView.this); else { oldPinBox.setText(""); oldPinBox.requestFocus(); newPinBox.setText("");confirmPinBox.setText(""); } }
	}

	public class OldPinWatcher implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		/**
		 * Same flow starting from the old box: while the new and confirm boxes are still empty, a
		 * complete old PIN only moves focus to the new box.
		 */
		public void afterTextChanged(Editable s) { if (!(checkOldPin(ChangePinView.this) && checkNewPin(ChangePinView.this) && checkConfirmPin(ChangePinView.this))) return; if (validateAllPins(ChangePinView.this, true)) submitPinChangeFor(ChangePinView.this); else { oldPinBox.setText(""); oldPinBox.requestFocus(); newPinBox.setText("");confirmPinBox.setText(""); } }
	}
}
