package eu.quamera.netsid.internal.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;

import eu.quamera.netsid.internal.R;

import util.common.ActionBarHelper;
import util.logic.SessionState;
import util.ui.BaseActivity;

/**
 * Start screen for OTP generation. isNavigating records whether the user is currently leaving via
 * the button or the menu.
 */
public class OtpDefaultView extends BaseActivity {

    public static final String TAG = OtpDefaultView.class.getSimpleName();

    public boolean isNavigating = false;

    /**
     * Generate OTP button
     */
    public void initGenerateOtpButton() {
        ImageButton button = findViewById(R.id.gen_otp_btn);

        if (button != null) {
            button.setOnClickListener(v -> {
                Log.i(TAG, "Clicked on generate OTP button");
                // The flag is set before starting the child activity and is cleared again once
                // this window regains focus.
                isNavigating = true;
                Intent intent = new Intent(BaseActivity.currentContext, GenerateActivationCodeActivity.class);
                startActivityForResult(intent, 0);
            });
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
        setContentView(R.layout.otp_default);
        ActionBarHelper.setup(this, false, getString(R.string.one_time_password));

        initGenerateOtpButton();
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
        BaseActivity.showMenuItem(menu, R.id.change_pin);
        BaseActivity.showMenuItem(menu, R.id.about);
        BaseActivity.showMenuItem(menu, R.id.help);
        BaseActivity.showMenuItem(menu, R.id.reset_activation_code);
        return true;
    }

    /**
     * On Menu Opened method
     * <br>
     * <p>
     * Change the value of the flag
     *
     * @param featureId the featured id
     * @param menu      the menu
     * @return boolean
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the menu counts as navigating, even if no item is chosen afterwards.
        isNavigating = true;
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * On Options item selected
     * <br>
     * Change the value of the flag
     *
     * @param item for the menu
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");
        isNavigating = true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared only while the app is in the foreground and the window has gained
        // focus.
        if (SessionState.isInForeground()) {
            if (hasFocus) {
                isNavigating = false;
            }
        }
    }
}
