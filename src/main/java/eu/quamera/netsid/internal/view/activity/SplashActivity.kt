/*
 * Shows a splash image for one second, then decides which screen opens next. Without an OtpSdk
 * session the user goes to GetStartedActivity, and with a session but no activation to
 * GetStartedActivity in personalized mode. An activated SDK whose stored APP_VERSION_NAME matches
 * the installed version name opens the main menu directly. Otherwise checkIdentification opens the
 * main menu if a unique id is stored in either of two places, or IdentificationActivity if not.
 */
package eu.quamera.netsid.internal.view.activity

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import eu.quamera.netsid.internal.ApplicationGlobals
import util.base.BaseActivity
import util.binding.ImageLayoutBinding
import util.otp2.OtpSdk

class SplashActivity : BaseActivity() {
    private lateinit var binding: ImageLayoutBinding

    /**
     * Registers with ApplicationGlobals before launching, and the task flags keep the splash off
     * the back stack.
     */
    private fun openMainMenu() {
        (application as ApplicationGlobals).registerActivity(this)
        val intent = Intent(this, MainMenuActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun checkAppVersion() {
        if (OtpSdk.isActivated()) {
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val appCurrentVersionName = packageInfo.versionName
                val appVersionName = ApplicationGlobals.getOtpSdk().storage.getString("APP_VERSION_NAME")

                if (appVersionName == null) {
                    checkIdentification()
                } else {
                    // The comparison ignores case, so stored "abc" matches installed "ABC"; a null
                    // installed versionName never matches and leads to the identification check.
                    val isEqual = appVersionName.equals(appCurrentVersionName, ignoreCase = true)
                    if (!isEqual) {
                        checkIdentification()
                    } else {
                        openMainMenu()
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // Only the trace is printed here and no screen is started.
                e.printStackTrace()
            }
        } else {
            (application as ApplicationGlobals).registerActivity(this)
            val intent = Intent(this, GetStartedActivity::class.java)
            intent.putExtra("personalized", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun checkIdentification() {
        // The id is read first from the private PREF_UNIQUE_ID preferences file, then looked up as
        // a key in the SDK storage; either one is enough to skip identification.
        val sp: SharedPreferences = getSharedPreferences("PREF_UNIQUE_ID", MODE_PRIVATE)
        val otpSdk = ApplicationGlobals.getOtpSdk()
        val uniqueID = sp.getString("PREF_UNIQUE_ID", null)
        if (uniqueID != null) {
            openMainMenu()
        } else {
            if (otpSdk.storage.contains("PREF_UNIQUE_ID")) {
                openMainMenu()
            } else {
                val intent = Intent(this, IdentificationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
    }

    private fun scheduleRouting() {
        // Posting to the main looper runs the routing on the UI thread after 1000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            routeToNextScreen()
        }, 1000)
    }

    private fun routeToNextScreen() {
        if (OtpSdk.hasSession()) {
            checkAppVersion()
        } else {
            // This path starts GetStartedActivity without task flags or the personalized extra.
            val intent = Intent(this, GetStartedActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        scheduleRouting()
    }
}
