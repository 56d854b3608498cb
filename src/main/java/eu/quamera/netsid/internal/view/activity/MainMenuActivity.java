package eu.quamera.netsid.internal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import eu.quamera.netsid.internal.R;

import androidx.lifecycle.Lifecycle;

import com.google.android.material.button.MaterialButton;

import util.base.BaseActivity;
import util.binding.ButtonSectionBinding;
import util.ui.ToolbarHelper;

/**
 * Start screen for OTP generation. isNavigating records whether the user is currently leaving via
 * the button or the menu.
 */
public class MainMenuActivity extends BaseActivity {

    public static final String TAG = MainMenuActivity.class.getSimpleName();

    public boolean isNavigating = false;

    private ButtonSectionBinding binding;

    /**
     * Generate OTP button
     */
    public void initGenerateOtpButton() {
        MaterialButton button = binding.button;

        if (button != null) {
            button.setOnClickListener(v -> {
                Log.i(TAG, "Clicked on generate OTP button");
                // The flag is set before starting the child activity and is cleared again once
                // this window regains focus.
                isNavigating = true;
                Intent intent = new Intent(getCurrentContext(), GenerateOTPActivity.class);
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
        binding = ButtonSectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setInsetsToStatusBar(binding.getRoot());
        ToolbarHelper.INSTANCE.setupToolbarBasic(this, false, getString(R.string.one_time_password));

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
        BaseActivity.showMenuItem(menu, R.id.information);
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
        if (item.getItemId() == R.id.change_pin) {
            startActivity(new Intent(this, ChangePinCodeActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.information) {
            startActivity(new Intent(this, InformationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared only while the app is in the foreground and the window has gained
        // focus.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (hasFocus) {
                isNavigating = false;
            }
        }
    }
}
