/*
 * Confirmation screen shown after a successful activation: onCreate inflates its layout, titles
 * the action bar and wires the next button, which leads on to OtpDefaultView.
 */
package eu.quamera.netsid.internal.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageButton;

import eu.quamera.netsid.internal.R;

import util.app.BaseActivity;
import util.tools.ActionBarUtils;

public class ActivationSuccess extends BaseActivity {
	public final static String TAG = ActivationSuccess.class.getSimpleName();
	

	public void setupNextButton() {
		ImageButton button = (ImageButton)findViewById(R.id.next);
        // If the layout has no next button, no listener is set and this screen offers no way
        // forward.
        if (button != null) {
            button.setOnClickListener(view -> {
                // finish() only marks this activity to close, so starting OtpDefaultView
                // afterwards from the same instance still works.
                finish();
                Intent intent = new Intent();
                intent.setClass(appContext, OtpDefaultView.class);
                startActivityForResult(intent, 0);
            });
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_success_layout);
		ActionBarUtils.setup(this, false, getString(R.string.one_time_password));
		setupNextButton();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}


}
