/*
 * Static about screen: onCreate inflates about_layout and sets up the action bar with the about
 * title, and the options-menu callback only defers to BaseActivity before returning true.
 */
package eu.quamera.netsid.internal.views;

import android.os.Bundle;
import android.view.Menu;

import eu.quamera.netsid.internal.R;

import util.app.BaseActivity;
import util.tools.ActionBarUtils;

public class AboutView extends BaseActivity {
    public final static String TAG = AboutView.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_layout);
		ActionBarUtils.setup(this, true, getString(R.string.about_title));

    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

}
