package eu.quamera.netsid.internal.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageButton;

import eu.quamera.netsid.internal.ApplicationGlobals;
import eu.quamera.netsid.internal.R;

import util.common.ActionBarHelper;
import util.ui.BaseActivity;

/**
 * Entry screen that offers self activation or personalization. Leftover activation views are
 * closed when it opens.
 */
public class SelfActivationInformationView extends BaseActivity {

    public static final String TAG = SelfActivationInformationView.class.getSimpleName();

    /**
     * Initialize the method
     * <br>
     * It is used to load the layout, set the title and set the onClick listeners of the start buttons.
     */
    private void init() {
        Log.i(TAG, "Inside init");
        setContentView(R.layout.self_activation_information);
        ((ApplicationGlobals) activity.getApplication()).finishActivationViews(BaseActivity.currentContext);
        ActionBarHelper.setup(this, false, getString(R.string.one_time_password));

        ImageButton button = findViewById(R.id.start);

        if (button != null) {
            // Each button is bound only if the layout contains it.
            button.setOnClickListener(v -> openSelfActivation());
        }

        ImageButton button2 = findViewById(R.id.start2);
        if (button2 != null) {
            button2.setOnClickListener(view -> openPersonalization());
        }
    }

    /**
     * Start personalization
     * <br>
     * Opens the personalization view.
     */
    private void openPersonalization() {
        Log.i(TAG, "Pressed start personalization");
        Intent myIntent = new Intent(BaseActivity.currentContext, PersonalizationView.class);
        // Personalization is opened on top of this screen, so finishing it returns here.
        startActivityForResult(myIntent, 0);
    }

    /**
     * Start self activation
     * <br>
     * Opens the self activation view.
     */
    private void openSelfActivation() {
        Log.i(TAG, "Pressed start self activation");
        // Start self activation
        Intent myIntent = new Intent(BaseActivity.currentContext, SelfActivationView.class);
        startActivityForResult(myIntent, 0);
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
        BaseActivity.showMenuItem(menu, R.id.about);
        BaseActivity.showMenuItem(menu, R.id.information);
        return true;
    }

}
