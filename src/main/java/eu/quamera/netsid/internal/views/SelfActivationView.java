package eu.quamera.netsid.internal.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.service.ServiceCallback;
import util.service.ServiceClient;
import util.ui.BaseView;
import util.ui.ProgressDialogs;
import util.widgets.Alerts;
import util.widgets.TitleBar;

/**
 * Activity class to initiate self activation with the ID service
 */
public class SelfActivationView extends BaseView implements ServiceCallback {

	public static final String TAG = SelfActivationView.class.getSimpleName();

	// Text box in UI that holds user identity
	public EditText userIdTextBox = null;

	// Text box in UI that holds mobile number
	public EditText mobileNumberTextBox = null;

	// Text box in UI that holds mobile prefix
	public EditText countryPrefixTextBox = null;

	/**
	 * A button click event in UI to initiate self activation with the ID service
	 */
	private void initNextButton() {
		ImageButton button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			setNextEnabled(true);
			button.setOnClickListener(view -> selfActivate());
		}
	}

	/**
	 * Validates the input and asks the ID service to do self activation
	 */
	private void selfActivate() {
		Log.i(TAG, "Self activation");
		if (!validateInput(true)) {
			Log.i(TAG, "National identity number or mobile number not validated");
			return;
		}
		String selfActivatinoIdentity = userIdTextBox.getText().toString();
		String cellPhoneNo = mobileNumberTextBox.getText().toString();
		String countryPrefix = countryPrefixTextBox.getText().toString();
		// The prefix and number are joined with no separator or "+", so the service receives
		// digits only, e.g. prefix "47" and number "12345678" give "4712345678".
		String cellPhoneNoWithPrefix = countryPrefix + cellPhoneNo;
		Log.i(TAG, "National identity number and mobile number validated");
		// Fields are cleared before the request is sent, so the values read above are the only
		// copy. The country prefix is kept so a retry does not have to re-enter it.
		resetFields();
		ProgressDialogs.show(getResources().getString(R.string.please_wait), progressDialog);
		// This call initiates the module to start self activating upfront the
		// ID service
		((ApplicationGlobals) getApplication()).getServiceClient().selfActivate("normal", selfActivatinoIdentity,
				cellPhoneNoWithPrefix, this);
	}

	/**
	 * Get the country dialing prefix that matches the SIM's country
	 * 
	 * @return the country prefix, or an empty string if none matches
	 */
	private String getSimCountryPrefix() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// getSimCountryIso() is upper-cased because it is compared against the country column of
		// the CountryCodes array. A device without a SIM can yield an empty code, which matches no
		// entry, so the result is "".
		String countryCode = tm.getSimCountryIso().toUpperCase(Locale.ROOT);
		String[] rl = getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			// Each CountryCodes entry is read as "prefix,ISO code". An entry with no comma makes
			// g[1] throw ArrayIndexOutOfBoundsException.
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(countryCode.trim())) {
				// The first matching entry wins, so for a duplicate country code the earlier line
				// in the array decides the prefix.
				return g[0];
			}
		}
		return "";
	}

	/**
	 * Sets content of UI and call initialisation routines
	 */
	private void initSelfActivation() {
		Log.i(TAG, "Inside initSelfActivation");

		// Sets the SelfActivation page as the view
		setContentView(R.layout.self_activation);

		// Sets the title and back button
		TitleBar.setup(this, true, getString(R.string.one_time_password));

		// These must run after setContentView, since each one looks up its view in the
		// self_activation layout. The country prefix box must be set before the Next button can
		// submit, because validateInput reads all three boxes.
		initUserIdTextBox();
		initMobileNumberTextBox();
		initCountryPrefixTextBox();
		initNextButton();
	}

	/**
	 * Reset user ID and mobile number text in UI fields
	 */
	private void resetFields() {
		userIdTextBox.setText("");
		mobileNumberTextBox.setText("");
		userIdTextBox.setCursorVisible(true);
		userIdTextBox.requestFocus();

	}

	/**
	 * Invoke personalization module view when self activation is completed
	 */
	private void startPersonalization() {
		Log.i(TAG, "Starting personalization");
		Intent intent = new Intent(appContext, PersonalizationView.class);
		startActivityForResult(intent, 0);
		// The activity finishes right after starting personalization, so its result is never
		// delivered here and Back does not return to this form.
		this.finish();
	}

	@Override
	public void onError(ServiceClient.ServiceError error) {
		ProgressDialogs.dismiss(progressDialog);

		// Show friendly error message given in resource file
		String errorMessage = getErrorMessage(error.getErrorCode());
		// The alert is shown before the fields are reset, so the user sees the error over a form
		// that is already emptied, except for the country prefix.
		Alerts.showAlert(this, getResources().getString(R.string.error), errorMessage,
				getResources().getString(R.string.ok), false, null, Boolean.TRUE);

		// Reset user ID, mobile number text boxes in UI if error was given
		resetFields();
	}

	@Override
	public void onSuccess(String response) {
		ProgressDialogs.dismiss(progressDialog);
		Log.i(TAG, "Operation success. Self activation done");
		startPersonalization();

	}

	/**
	 * Fills the country prefix text box with the prefix of the SIM's country.
	 */
	public void initCountryPrefixTextBox() {

		String simSerialNo = getSimCountryPrefix();

		countryPrefixTextBox = (EditText) findViewById(R.id.landCodeBox);
		// The prefix is only filled in when the SIM country matched. Otherwise the box keeps its
		// layout default and the user must type a prefix.
		if (simSerialNo != null && simSerialNo.length() > 0)
			countryPrefixTextBox.setText(simSerialNo);
	}

	public void initMobileNumberTextBox() {
		mobileNumberTextBox = (EditText) findViewById(R.id.mobileNumberTextBox);
	}

	/**
	 * This method is used to perform Android level initialization for this class
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSelfActivation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		ProgressDialogs.dismiss(progressDialog);
		// With showAlert false, an incomplete form on resume shows no dialog. Auto-submit only
		// happens when all three fields already pass validation and autoSubmitOnResume is set.
		if (validateInput(false) && autoSubmitOnResume) {
			selfActivate();
		}
	}

	public void initUserIdTextBox() {
		userIdTextBox = (EditText) findViewById(R.id.self_activationTextBox);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		userIdTextBox.requestFocus();
	}

	/**
	 * Pattern matching utility
	 * 
	 * @param text
	 * @param regex
	 * @return whether the whole text matches the regex
	 */
	public boolean matchesPattern(String text, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	/**
	 * Function validates data in self activation UI and prompts error
	 * 
	 * @param showAlert value to indicate if alert dialog box is needed or not
	 * @return boolean value indicating whether the validation is passed or not
	 */
	public boolean validateInput(boolean showAlert) {
		// Verify that the self activation ID matches expected format
		Pattern patternSelfActivationId = Pattern.compile("[0-9a-zA-Z.,:;/_-]{4,24}");
		String selfActivationId = userIdTextBox.getText().toString();
		if (!matchesPattern(selfActivationId, patternSelfActivationId.pattern())) {
			if (showAlert) {
				Alerts.showAlert(this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_enter_user_id), getResources().getString(R.string.ok),
						false, null, Boolean.FALSE);
			}
			userIdTextBox.requestFocus();
			return false;
		}

		// Verify that the country prefix matches expected format
		Pattern patternCountryPrefix = Pattern.compile("[0-9]{1,10}");
		String countryPrefix = countryPrefixTextBox.getText().toString();
		if (!matchesPattern(countryPrefix, patternCountryPrefix.pattern())) {
			if (showAlert) {
				Alerts.showAlert(this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_enter_country_prefix),
						getResources().getString(R.string.ok), false, null, Boolean.FALSE);
			}
			countryPrefixTextBox.requestFocus();
			return false;
		}

		// Verify that the cell phone number matches expected format
		Pattern patternCellPhoneNo = Pattern.compile("[0-9]{4,20}");
		String cellPhoneNo = mobileNumberTextBox.getText().toString();
		if (!matchesPattern(cellPhoneNo, patternCellPhoneNo.pattern())) {
			if (showAlert) {
				Alerts.showAlert(this, getResources().getString(R.string.error),
						getResources().getString(R.string.error_mobile_number), getResources().getString(R.string.ok),
						false, null, Boolean.FALSE);
			}
			mobileNumberTextBox.requestFocus();
			return false;
		}

		return true;
	}
}
