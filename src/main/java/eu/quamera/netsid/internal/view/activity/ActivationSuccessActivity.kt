/*
 * Shows the activation-success screen, where one button routes the user onward according to the
 * OTP SDK's activation state. When the SDK reports activation, the app mode is set to HAVE1 and
 * the OTP generator screen opens; otherwise identification starts again. Either target is launched
 * as the root of a new task.
 */
package eu.quamera.netsid.internal.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import eu.quamera.netsid.internal.ApplicationGlobals
import eu.quamera.netsid.internal.R

import androidx.appcompat.app.AppCompatActivity
import util.binding.ButtonImageBinding
import util.otp2.OtpModel
import util.otp2.OtpSdk
import util.ui.ToolbarHelper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class ActivationSuccessActivity : AppCompatActivity() {
    lateinit var binding: ButtonImageBinding
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setInsetsToStatusBar(binding.rootLayout)
        ToolbarHelper.INSTANCE.setupToolbarWithTitle(this, false, getString(R.string.activation_title), true, R.color.toolbar)

        binding.payButton.setOnClickListener(View.OnClickListener {
            if (OtpSdk.isActivated()) {
                // The mode is set before startActivity, so it is already in place when the next
                // screen is created.
                ApplicationGlobals.Companion.setHaveMode(OtpModel.HaveMode.HAVE1)
                val intent = Intent(this@ActivationSuccessActivity, GenerateOTPActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the current task, so back from the
                // next screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } else {
                val intent = Intent(this@ActivationSuccessActivity, IdentificationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        })
    }

    fun setInsetsToStatusBar(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val insetsCompat = insets.systemWindowInsets

            view.setPadding(0, insetsCompat.top, 0, 0)
            WindowInsetsCompat.CONSUMED
        }
    }


}
