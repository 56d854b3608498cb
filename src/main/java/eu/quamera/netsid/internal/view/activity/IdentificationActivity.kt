/*
 * Hosts the identification flow's navigation graph and records two flags, codeReceived and
 * personalized, read from the launching intent and changeable by setters. On a fresh start with
 * codeReceived set, it jumps straight to the verification code input screen. Numeric return codes
 * are turned into messages by getErrorMessage and into dialogs by showError, which uses
 * isRestartableError to decide whether OK sends the user back to GetStartedActivity with the task
 * cleared. The toolbar's status line is switched per flow step through updateStatusText.
 */
package eu.quamera.netsid.internal.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import eu.quamera.netsid.internal.ApplicationGlobals
import eu.quamera.netsid.internal.R

import util.binding.IdentificationBinding
import util.otp2.OtpSdk
import util.ui.DialogHelper
import util.ui.ToolbarHelper

class IdentificationActivity : AppCompatActivity() {
    lateinit var navController: NavController
    lateinit var binding: IdentificationBinding
    /**
     * Set from the toolbar helper in onCreate; stays null until then, so updateStatusText silently
     * does nothing before it.
     */
    var statusText: TextView? = null
    private var personalized = false

    /**
     * Taken from the "codeReceived" intent extra; while set, back presses finish the activity.
     */
    private var codeReceived = false

    val isCodeReceived: Boolean
        get() = codeReceived
    val isPersonalized: Boolean
        get() = personalized

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IdentificationBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)

        setInsetsToStatusBar(binding.rootView)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        statusText = ToolbarHelper.INSTANCE.setupToolbarBasic(
            this, true,
            getString(R.string.status_identification)
        )
        val extras = intent.extras
        if (extras != null) {
            codeReceived = extras.getBoolean("codeReceived")
        }
        // Navigating only when savedInstanceState is null keeps a recreated activity on the screen
        // the NavController restored, instead of pushing the code input screen again.
        if (codeReceived && savedInstanceState == null) {
            navController.navigate(R.id.verificationCodeInputFragment)
        }

        if (intent != null && intent.extras != null) {
            // A missing "personalized" extra leaves the flag false.
            personalized =
                intent.extras?.getBoolean("personalized", false) ?: false
        }
    }

    private fun setInsetsToStatusBar(view: View) {
        // Pads the root by the top system inset only, and returning CONSUMED stops the insets from
        // reaching child views, so they add no padding of their own.
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val insetsCompat = insets.systemWindowInsets

            view.setPadding(0, insetsCompat.top, 0, 0)
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Codes are checked in order, and the first matching branch wins. For example, 1002 falls in
     * 1001..1003 and gives the activation-failed text plus the try-again text, and 17 falls in
     * 15..20 and gives the start-again text. Any code not listed, such as 7, gets the general
     * error plus try-again.
     */
    fun getErrorMessage(returnCode: Int): String {
        val message: String
        if (returnCode == 0) {
            message = resources.getString(R.string.message_success)
        } else if (returnCode == 50 || returnCode == 60 || returnCode == 31 || returnCode == 32 || returnCode == 39) {
            message = resources.getString(R.string.error_start_again)
        } else if (returnCode == 40 || returnCode >= 1001 && returnCode <= 1003) {
            message = resources.getString(R.string.error_activation_failed) + ". " + resources.getString(R.string.error_try_again)
        } else if (returnCode == 1004) {
            message = resources.getString(R.string.error_code_1004) + ". " + resources.getString(R.string.error_try_again)
        } else if (returnCode == 1031) {
            message = resources.getString(R.string.error_code_1031)
        } else if (returnCode == 1007) {
            message = resources.getString(R.string.error_code_1007)
        } else if (returnCode >= 15 && returnCode <= 20 || returnCode >= 24 && returnCode <= 28) {
            message = resources.getString(R.string.error_start_again)
        } else if (returnCode == 100) {
            message = resources.getString(R.string.error_code_100)
        } else if (returnCode == 101) {
            message = resources.getString(R.string.error_code_101)
        } else {
            message =
                resources.getString(R.string.error_general) + ". " + resources.getString(R.string.error_try_again)
        }
        return message
    }

    /**
     * The messageId argument is used only for code 10, and messageFromServer only for code 101.
     * Every other code builds its text from getErrorMessage.
     */
    fun showError(returnCode: Int, messageId: Int, messageFromServer: String?) {
        // For restartable codes the dialog carries an intent whose flags clear the current task
        // and start GetStartedActivity fresh. Code 1007 is restartable but still shows its own
        // error_code_1007 text.
        if (isRestartableError(returnCode)) {
            // go back to the get started screen
            val intent = Intent(this, GetStartedActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            DialogHelper.showOptionDialog(
                this,
                resources.getString(R.string.error_title),
                getErrorMessage(returnCode),
                resources.getString(R.string.button_ok),
                true,
                intent,
                true,
                true
            )
        } else if (returnCode == 10) {
            DialogHelper.showOptionDialog(
                this,
                resources.getString(R.string.error_title),
                resources.getString(messageId),
                resources.getString(R.string.button_ok),
                false,
                null,
                false,
                false
            )
        } else if (returnCode == 101) {
            // The text shown is the part of the server message after an equals sign.
            // messageFromServer must not be null here, or the !! throws.
            DialogHelper.showOptionDialog(
                this,
                resources.getString(R.string.error_title),
                DialogHelper.extractValueAfterEquals(messageFromServer!!),
                resources.getString(R.string.button_ok),
                false,
                null,
                false,
                false
            )
        } else {
            // Covers non-restartable codes such as 40, 1004 and 100. No restart intent is passed,
            // so the user stays in this activity.
            DialogHelper.showOptionDialog(
                this,
                resources.getString(R.string.error_title),
                getErrorMessage(returnCode),
                resources.getString(R.string.button_ok),
                false,
                null,
                false,
                false
            )
        }
    }

    fun isRestartableError(returnCode: Int): Boolean {
        // The code set matches the start-again codes of getErrorMessage plus 1007. Code 40 and
        // 1001..1004 are not included, so activation failures keep the user here.
        if (returnCode == 31 || returnCode == 32 || returnCode == 39 || returnCode == 50 || returnCode == 60 || returnCode == 1007 || returnCode >= 15 && returnCode <= 20 || returnCode >= 24 && returnCode <= 28) {
            return true
        }
        return false
    }

    fun setCodeReceived(codeReceived: Boolean) {
        this.codeReceived = codeReceived
    }

    fun setPersonalized(personalized: Boolean) {
        this.personalized = personalized
    }

    /**
     * Position 0 to 3 picks the step's status string, and other positions leave the text
     * unchanged. The result is null when statusText is null, otherwise Unit.
     */
    fun updateStatusText(position: Int): Unit? {
        return when (position) {
            0 -> {
                statusText?.setText(R.string.status_identification)
            }

            1 -> {
                statusText?.setText(R.string.status_verification_code)
            }

            2 -> {
                statusText?.setText(R.string.status_request_verification_code)
            }

            3 -> {
                statusText?.setText(R.string.status_personalization)
            }

            else -> Unit
        }
    }

    override fun onBackPressed() {
        // super is not called, so while codeReceived is false a back press does nothing.
        if (codeReceived) finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> {
                DialogHelper.hideKeyboard(this)
                startActivity(Intent(this@IdentificationActivity, AboutActivity::class.java))
                return true
            }

            R.id.action_info -> {
                DialogHelper.hideKeyboard(this)
                startActivity(Intent(this@IdentificationActivity, InformationActivity::class.java))
                return true
            }

            android.R.id.home -> {
                val application =
                    getApplicationContext() as ApplicationGlobals
                // The OTP SDK state is cleared only when the application holds an activation, and
                // this happens before the back press is dispatched.
                if (application.getActivation() != null) {
                    OtpSdk.clear()
                }
                // Routes the toolbar up button through the back dispatcher, the same path a system
                // back press takes.
                onBackPressedDispatcher.onBackPressed()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
