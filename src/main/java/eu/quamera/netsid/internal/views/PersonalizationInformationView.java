package eu.quamera.netsid.internal.views;

import android.os.Bundle;
import android.util.Log;

import eu.quamera.netsid.internal.R;

import util.common.ActionBarHelper;
import util.ui.BaseActivity;

/**
 * Static information screen that has only a layout and a title.
 */
public class PersonalizationInformationView extends BaseActivity {

    public static final String TAG = PersonalizationInformationView.class.getSimpleName();

    /**
     * Initialize the method
     * <br>
     * It is used to load the layout and set the title of the view.
     */
    private void init() {
        Log.i(TAG, "Inside init");
        // The layout must be set before the action bar helper configures the title.
        setContentView(R.layout.personalization_information_layout);
        ActionBarHelper.setup(this, true, getString(R.string.personalization_information_title));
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
}
