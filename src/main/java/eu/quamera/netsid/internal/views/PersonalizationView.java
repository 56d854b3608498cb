package eu.quamera.netsid.internal.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import util.common.ActionBarHelper;
import util.common.InputValidator;
import util.common.UiUtils;
import util.core.app.ActivityCallback;
import util.logic.LogicCallback;
import util.logic.LogicTypes;
import util.ui.BaseActivity;
import util.ui.Constants;
import util.ui.ProgressDialogHelper;

/**
 * Screen where the user enters a session ID. A valid ID starts personalization, and success moves
 * on to activation.
 */
public class PersonalizationView extends BaseActivity implements LogicCallback, ActivityCallback {

    public static final String TAG = PersonalizationView.class.getSimpleName();
    public EditText sessionIdInput = null;

    private void initSessionIdInput() {
        sessionIdInput = findViewById(R.id.sessionIDTextBox);
        int maximumLength = Constants.SESSION_ID_LENGTH;
        BaseActivity.setMaxLength(sessionIdInput, maximumLength);
        // Focus is requested here so the user can type the session ID straight away.
        sessionIdInput.requestFocus();
        sessionIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Personalization starts automatically as soon as the text passes the length and
                // format check. No submit button is needed.
                if (PersonalizationView.isValidSessionId(editable.toString()))
                    doPersonalization();
            }
        });
    }

    /**
     * Initialize the method
     * <br>
     * It is used to load the layout, set the title and initialize the Session ID input.
     */
    private void init() {
        Log.i(TAG, "Doing personalization");
        setContentView(R.layout.personalization_layout);
        ActionBarHelper.setup(this, true, getString(R.string.activation));
        initSessionIdInput();
    }

    /**
     * Reset the state
     * <br>
     * Reset the state and initialize the relevant component.
     */
    private void resetInput() {
        // Goes back to initial state
        sessionIdInput.setText("");
        sessionIdInput.requestFocus();
    }

    /**
     * Displays activation view
     * <br>
     * After the personalization, displays a new View to start activation.
     */
    private void startActivation() {
        Log.i(TAG, "Starting activation");

        Intent myIntent = new Intent(currentContext, ActivationView.class);
        // These flags clear the existing task, so activation starts on a fresh back stack and this
        // screen cannot be returned to.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(myIntent, 0);

        // Close personalization
        finish();
    }

    /**
     * Validate Session ID
     * <br>
     * the method is responsible to validate the session ID entered on it.
     * It considers an invalid Session ID if the size is 0, the minimum length is not as specified or the format is
     * not valid.
     *
     * @param sessionId the session Id ot process
     * @return a boolean with the result of the validation
     */
    private boolean validateSessionId(String sessionId) {
        if (sessionId.length() == 0) {
            UiUtils.showAlert(PersonalizationView.this, getResources().getString(R.string.error), getResources().getString(R.string.error_enter_sessionid), getResources().getString(R.string.ok), false, null, false);
            return false;
        } else if (sessionId.length() < Constants.SESSION_ID_LENGTH) {
            UiUtils.showAlert(PersonalizationView.this, getResources().getString(R.string.error), getResources().getString(R.string.not_valid_sessionid), getResources().getString(R.string.ok), false, null, false);
            return false;
        } else if (!InputValidator.isValid(sessionId)) {
            UiUtils.showAlert(PersonalizationView.this, getResources().getString(R.string.error), getResources().getString(R.string.not_valid_sessionid), getResources().getString(R.string.ok), false, null, false);
            return false;
        }
        return true;
    }

    /**
     * Process error
     * <br>
     * Print the corresponding error into the error label.
     *
     * @param error the error to process
     */
    @Override
    public void onError(LogicTypes.ErrorDetails error) {
        // Process the error
        processError(error.getCode(), R.string.error, null, error.getDetails(), false);
        // The field is cleared after the error is processed, so the user has to enter the ID
        // again.
        resetInput();
        ProgressDialogHelper.dismiss(progressDialog);
    }

    /**
     * Personalization successful method
     * <br>
     * Method to handle after a successful operation. In this case is specified with a message and then displays the
     * corresponding view.
     */
    @Override
    public void onSuccess(String s) {
        ProgressDialogHelper.dismiss(progressDialog);
        Log.i(TAG, "Operation success. Personalization done");
        startActivation();
    }

    /**
     * Do personalization method
     * <br>
     * Process the Session ID entered by the user.
     * <br>
     * If the Session ID is not valid, the input is reset. Otherwise, it does the personalization in the application
     * logic.
     */
    public void doPersonalization() {
        Log.i(TAG, "Do personalization");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // imm is used without a null check here.
        imm.hideSoftInputFromWindow(sessionIdInput.getWindowToken(), 0);

        // The ID is read before resetInput clears the field. This order matters, because the value
        // sent comes from this local copy.
        String sessionId = sessionIdInput.getText().toString();

        if (!validateSessionId(sessionId)) {
            Log.i(TAG, "text not validated");
            resetInput();
        } else {
            // The field is cleared before the request. This also stops the text watcher from
            // triggering a second request, since an empty field fails the length check.
            resetInput();
            ProgressDialogHelper.show(getResources().getString(R.string.please_wait), progressDialog);
            ((ApplicationGlobals) getApplication()).getApplicationLogic().personalize(sessionId, "normal", this);
        }
    }

    /**
     * Check Valid Session ID
     * <br>
     * Validate a Session ID
     * <br>
     * The method takes a Session ID and validate if its length is correct. Otherwise, it return false. In addition to
     * it, the Session ID is validated to ensure it is in the correct format.
     *
     * @param sessionId the session Id to validate
     * @return a boolean with the result of the validation
     */
    public static boolean isValidSessionId(String sessionId) {
        // Unlike validateSessionId, this check shows no alert, so the text watcher can call it
        // quietly on every edit.
        if (sessionId.length() < Constants.SESSION_ID_LENGTH) {
            return false;
        }

        return InputValidator.isValid(sessionId);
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

    /**
     * On Resume
     * <br>
     * <p>
     * Check if the activity is being killed. If it is not, it dismisses the progress dialog and, when enabled,
     * processes a valid Session ID again.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        // Nothing is done while finishing, which avoids touching views or retrying on a closing
        // screen.
        if (isFinishing()) {
            return;
        }

        ProgressDialogHelper.dismiss(progressDialog);

        // Personalization is retried only when retryOnResume is set and the field still holds a
        // valid ID.
        if (retryOnResume) {
            if (PersonalizationView.isValidSessionId(sessionIdInput.getText().toString()))
                doPersonalization();
        }
    }

}
