package eu.quamera.netsid.internal.view.activity;

import android.os.Bundle;
import android.util.Log;

import com.google.android.material.button.MaterialButton;

import eu.quamera.netsid.internal.R;

import util.base.BaseActivity;
import util.binding.ImageSectionBinding;
import util.ui.ToolbarHelper;

/**
 * Confirmation screen shown after a PIN change. Its single button closes it.
 */
public class PinChangeSuccessActivity extends BaseActivity {

    public static final String TAG = PinChangeSuccessActivity.class.getSimpleName();

    private ImageSectionBinding binding;

    /**
     * Initialize the method
     * <br>
     * It is used to load the layout, set the title and set an onClick listener.
     */
    private void init() {
        Log.i(TAG, "Inside init");
        binding = ImageSectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setInsetsToStatusBar(binding.getRoot());
        ToolbarHelper.INSTANCE.setupToolbarBasic(this, true, getString(R.string.pin_change_success_title));
        initCloseButton();
    }

    /**
     * Button that closes the view
     */
    public void initCloseButton() {
        MaterialButton button = binding.button;

        if (button != null) {
            button.setOnClickListener(v -> finish());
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
        init();
    }

}
