/*
 * Presents the start of activation with two buttons that both open IdentificationActivity. The
 * primary button adds the codeReceived extra set to true, which the identification screen reads to
 * go straight to code entry. The secondary button starts it without extras. The options menu opens
 * the about and information screens, and the home button goes back.
 */
package eu.quamera.netsid.internal.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import eu.quamera.netsid.internal.ApplicationGlobals
import eu.quamera.netsid.internal.R

import androidx.appcompat.app.AppCompatActivity
import util.binding.ButtonPairBinding
import util.ui.ToolbarHelper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class GetStartedActivity : AppCompatActivity() {
    lateinit var binding: ButtonPairBinding
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonPairBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setInsetsToStatusBar(binding.rootLayout)
        ToolbarHelper.INSTANCE.setupToolbarWithTitle(this, false, getString(R.string.activation_title), true, R.color.toolbar)
        (application as ApplicationGlobals).registerActivity(this)
        binding.secondaryButton.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@GetStartedActivity, IdentificationActivity::class.java)
            startActivity(intent)
        })
        binding.primaryButton.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@GetStartedActivity, IdentificationActivity::class.java)
            // With this extra, IdentificationActivity navigates to the verification code fragment
            // and finishes on back presses.
            intent.putExtra("codeReceived", true)
            startActivity(intent)
        })
    }

    fun setInsetsToStatusBar(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val insetsCompat = insets.systemWindowInsets

            view.setPadding(0, insetsCompat.top, 0, 0)
            // Returning CONSUMED keeps the status-bar inset from being applied again by child
            // views.
            WindowInsetsCompat.CONSUMED
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The super call's result decides whether the menu is shown, and the platform default
        // returns true.
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // About and information are pushed on top of this screen, so back returns here.
            R.id.action_about -> {
                startActivity(Intent(this@GetStartedActivity, AboutActivity::class.java))
                return true
            }

            R.id.action_info -> {
                startActivity(Intent(this@GetStartedActivity, InformationActivity::class.java))
                return true
            }

            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
