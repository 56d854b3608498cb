package eu.quamera.netsid.internal.views;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import eu.quamera.netsid.internal.R;

import util.common.ActionBarHelper;
import util.ui.BaseActivity;

/**
 * Confirmation screen shown after a PIN change. Its single button closes it.
 */
public class PinChangeSuccessView extends BaseActivity {

    public static final String TAG = PinChangeSuccessView.class.getSimpleName();

    /**
     * Initialize the method
     * <br>
     * It is used to load the layout, set the title and set an onClick listener.
     */
    private void init() {
        Log.i(TAG, "Inside init");
        setContentView(R.layout.pin_change_success_layout);
        ActionBarHelper.setup(this, true, getString(R.string.pin_change_success_title));
        initCloseButton();
    }

    /**
     * Button that closes the view
     */
    public void initCloseButton() {
        // The close button reuses the gen_otp_btn id from the layout. When the id is missing, the
        // button is left unbound.
        ImageButton button = findViewById(R.id.gen_otp_btn);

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
