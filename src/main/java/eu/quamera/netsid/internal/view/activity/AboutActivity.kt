/*
 * Shows a static about screen: it inflates the layout, pads the root below the status bar, sets up
 * the toolbar and registers with the application object. It then writes a version line into the
 * title text. The toolbar's home button goes back through the back dispatcher.
 */
package eu.quamera.netsid.internal.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import eu.quamera.netsid.internal.ApplicationGlobals
import eu.quamera.netsid.internal.R

import androidx.appcompat.app.AppCompatActivity
import util.binding.SummaryTextsBinding
import util.ui.ToolbarHelper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class AboutActivity : AppCompatActivity() {
    lateinit var binding: SummaryTextsBinding

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SummaryTextsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setInsetsToStatusBar(binding.rootLayout)
        ToolbarHelper.INSTANCE.setupToolbarWithTitle(this, true, getString(R.string.about_title), false, R.color.toolbar)
        (application as ApplicationGlobals).registerActivity(this)

        // The version suffix is a fixed literal appended to the localized label, so changing the
        // shown version means editing this string.
        binding.titleText.text = getString(R.string.version_label) + " 3.0.3.44"
    }

    private fun setInsetsToStatusBar(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val insetsCompat = insets.systemWindowInsets

            // Only the top inset becomes padding, and returning CONSUMED stops the insets from
            // reaching child views, so nothing below pads for them again.
            view.setPadding(0, insetsCompat.top, 0, 0)
            WindowInsetsCompat.CONSUMED
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
