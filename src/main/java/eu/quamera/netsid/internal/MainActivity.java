/*
 * Splash screen that decides where the app starts. onCreate creates a TokenManager and stores it
 * in ApplicationGlobals, then after AppConfig.SPLASH_DELAY runs the checks in a fixed order. An
 * app that is not personalized opens SelfActivationInformationView, and one that is personalized
 * but not activated opens ActivationView. An activated app compares the stored APP_VERSION_NAME
 * preference with the installed version name: a match opens OtpDefaultView, while a missing or
 * different value goes through onAppUpgradeHandle, which opens that view only when a
 * PREF_UNIQUE_ID preference exists and otherwise shows the app-locked error. Each route that
 * starts a screen also finishes this activity.
 */
package eu.quamera.netsid.internal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import eu.quamera.netsid.internal.views.ActivationView;
import eu.quamera.netsid.internal.views.OtpDefaultView;
import eu.quamera.netsid.internal.views.SelfActivationInformationView;

import androidx.annotation.NonNull;
import util.app.AppConfig;
import util.app.BaseActivity;
import util.sdk.TokenManager;
import util.tools.Logger;
import util.tools.PermissionUtils;

public class MainActivity extends BaseActivity {
	
	/**
	 * Request code matched in onRequestPermissionsResult; only a result with this code restarts
	 * the routing.
	 */
	public static final int REQUEST_READ_PHONE_STATE = 1;
	public static final String LOG_TAG = "MainActivity";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// Created and stored in ApplicationGlobals before the delayed checks run.
		TokenManager validator = TokenManager.create(appContext, appContext.getResources().getString(R.string.app_version), false);
		((ApplicationGlobals)activity.getApplication()).setTokenManager(validator);					        

		// The no-argument Handler posts to this thread's looper, so the routing runs on the main
		// thread once the splash delay, in milliseconds, has passed.
		new Handler().postDelayed(() -> proceedToPersonalizationCheck(), AppConfig.SPLASH_DELAY);
	}

	private void proceedToPersonalizationCheck()
	{
		checkPersonalization();
	}
	
	private void checkPersonalization()
	{
		// AppConfig.init runs before the personalization query on every pass, including the pass
		// repeated after a permission grant.
		AppConfig.init(appContext);
		if (TokenManager.isPersonalized())
		{
			Log.i(LOG_TAG,"Application personalized already");
			proceedToActivationCheck();
		}
		else
		{
			Log.i(LOG_TAG,"Application not personalized");
			Intent intent = new Intent();
			intent.setClass(appContext, SelfActivationInformationView.class);
			// NEW_TASK with CLEAR_TASK starts the target in a fresh task, so Back cannot return to
			// the splash or to any earlier screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}	
	
	private void proceedToActivationCheck()
	{
		checkActivationState();
	}
	
	private void checkActivationState()
	{
		if (TokenManager.isActivated())
		{
			Log.i(LOG_TAG,"Application activated already");
			try 
			{
				// A missing or different stored version name means the app was upgraded
				String currentVersionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
				String oldVersionName = ((ApplicationGlobals)activity.getApplication()).getTokenClient().getPreferences().getString("APP_VERSION_NAME");
				Logger.debug(LOG_TAG, "currentVersionName = " + currentVersionName);
				Logger.debug(LOG_TAG, "oldVersionName = " + oldVersionName);

				// Example: a stored null, or a stored "1.0" against an installed "1.1", both go to
				// upgrade handling; "1.1" against "1.1" opens OtpDefaultView, and so does "1.1-RC"
				// against "1.1-rc", because the compare ignores case.
				if (oldVersionName == null)
				{
					onAppUpgradeHandle ();
				}
				else
				{
					if (!oldVersionName.equalsIgnoreCase(currentVersionName))
					{
						onAppUpgradeHandle ();
					}
					else
					{
						openOtpDefaultView();
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				// If the app's own package cannot be looked up, the trace is printed and no screen
				// is started, so the splash stays visible.
				e.printStackTrace();
			}

		}
		else
		{
			Log.i(LOG_TAG,"Application not activated");
			((ApplicationGlobals)activity.getApplication()).setCurrentContext(appContext);
			Intent intent = new Intent();
			intent.setClass(appContext, ActivationView.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	private void onAppUpgradeHandle()
	{
		if (((ApplicationGlobals)activity.getApplication()).getTokenClient().getPreferences().contains("PREF_UNIQUE_ID"))
		{
			Logger.debug(LOG_TAG, "onAppUpgradeHandle () PREF_UNIQUE_ID != NULL");
			openOtpDefaultView();
		}
		else
		{
			Logger.debug(LOG_TAG, "onAppUpgradeHandle () PREF_UNIQUE_ID == NULL");
			// Without PREF_UNIQUE_ID no activity is started after the dialog, so the user stays on
			// this screen.
			showErrorDialog(
				28,

		        R.string.error,
		        null,
		        getResources().getString(R.string.app_locked),
		        false);	
		}
	}
	
	private void openOtpDefaultView()
    {
    	((ApplicationGlobals) activity.getApplication()).setCurrentContext(appContext);
        Intent intent = new Intent();
        intent.setClass(appContext, OtpDefaultView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(intent, 0);
        finish();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant restarts the routing from the personalization check; a denial only shows a toast
		// and leaves the splash in place.
		if (requestCode == REQUEST_READ_PHONE_STATE)
		{
			if (PermissionUtils.allGranted(grantResults))
				checkPersonalization();
			else
				Toast.makeText(this, "Read Phone State Services permission are required for this app.", Toast.LENGTH_SHORT).show();
		}
    }
    
}
