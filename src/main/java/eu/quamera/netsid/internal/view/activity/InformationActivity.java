package eu.quamera.netsid.internal.view.activity;

import android.os.Bundle;
import android.util.Log;

import eu.quamera.netsid.internal.R;

import util.base.BaseActivity;
import util.binding.DetailsScrollBinding;
import util.ui.ToolbarHelper;

/**
 * Static information screen that has only a layout and a title.
 */
public class InformationActivity extends BaseActivity {

    public static final String TAG = InformationActivity.class.getSimpleName();

    /**
     * Initialize the method
     * <br>
     * It is used to load the layout and set the title of the view.
     */
    private void init() {
        Log.i(TAG, "Inside init");
        // The layout must be set before the action bar helper configures the title.
        DetailsScrollBinding binding = DetailsScrollBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setInsetsToStatusBar(binding.rootLayout);
        ToolbarHelper.INSTANCE.setupToolbarBasic(this, true, getString(R.string.personalization_information_title));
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
