package util.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import eu.quamera.netsid.internal.R
import eu.quamera.netsid.internal.view.activity.GetStartedActivity
import util.ui.DialogHelper

/**
 * Base of the new screens: remembers the screen in front, pads a view below the status bar,
 * shows the error dialog and inflates the help menu.
 */
open class BaseActivity : AppCompatActivity() {

    /** The screen in front, or this one until it has been resumed. */
    val currentActivity: BaseActivity
        get() = Companion.currentActivity ?: this

    val currentContext: Context?
        get() = currentActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Companion.currentActivity = this
    }

    override fun onResume() {
        super.onResume()
        Companion.currentActivity = this
    }

    override fun onDestroy() {
        if (Companion.currentActivity === this) {
            Companion.currentActivity = null
        }
        super.onDestroy()
    }

    fun activityContext(): BaseActivity? = Companion.currentActivity

    /**
     * Pads the view's top by the status bar height and consumes the insets,
     * so children are not padded again.
     */
    fun setInsetsToStatusBar(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val insetsCompat = insets.systemWindowInsets
            v.setPadding(0, insetsCompat.top, 0, 0)
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Shows an error: code 101 shows the server's text after '=', an expired identification
     * (DialogHelper.isKnownErrorCode) clears the SDK and restarts at GetStarted, any other code
     * shows the message given, or the general error text.
     */
    fun showErrorDialog(errorCode: Int, titleId: Int, message: String?, shouldFinish: Boolean) {
        val title = getString(titleId)
        val ok = getString(R.string.button_ok)
        if (DialogHelper.isKnownErrorCode(errorCode)) {
            val intent = Intent(this, GetStartedActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            DialogHelper.showDialogIfActive(this, title, getString(R.string.error_start_again), ok, true, intent, true, true)
            return
        }
        val text = if (errorCode == 101 && message != null) {
            DialogHelper.extractValueAfterEquals(message)
        } else if (!message.isNullOrEmpty()) {
            message
        } else {
            getString(R.string.error_general) + ". " + getString(R.string.error_try_again)
        }
        DialogHelper.showDialogIfActive(this, title, text, ok, false, null, shouldFinish, true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.base_menu, menu)
        return true
    }

    /** The toolbar's Up arrow acts as Back. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private var currentActivity: BaseActivity? = null

        /** Shows an item of the base menu that starts hidden. */
        @JvmStatic
        fun showMenuItem(menu: Menu, id: Int) {
            menu.findItem(id)?.isVisible = true
        }
    }
}
