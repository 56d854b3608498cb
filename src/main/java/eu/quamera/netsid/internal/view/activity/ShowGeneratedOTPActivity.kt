/*
 * Shows a one-time code received in the launching intent's EXTRA_TEXT and, when one is present,
 * runs a one-minute countdown that ends by returning to the main menu. onCreate builds the
 * binding, progress dialog, toolbar and ResendOtpViewModel, subscribes to that view model, and
 * only then calls setUpViews to read the intent and start the timer. The view model's commands
 * show or hide the progress dialog or move to GetStartedActivity, while its otpErrors open an
 * error dialog. The close button, back presses and the end of the countdown all go through
 * goToMainMenu, and onDestroy cancels the timer if one was started.
 */
package eu.quamera.netsid.internal.view.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import eu.quamera.netsid.internal.R
import util.base.BaseActivity
import util.binding.TextSectionBinding
import util.otp2.OtpModel
import util.security.DeviceId
import util.ui.DialogHelper
import util.ui.Logger
import util.ui.ToolbarHelper
import util.ui.UiEvent
import util.viewmodel.ResendOtpViewModel

class ShowGeneratedOTPActivity : BaseActivity() {
    private lateinit var binding: TextSectionBinding
    private lateinit var viewModelDeleteAccount: ResendOtpViewModel
    /**
     * Assigned only when a code was received, so it may never be initialized; onDestroy checks for
     * that before cancelling.
     */
    private lateinit var mCountDownTimer: CountDownTimer
    /**
     * Created once in onCreate and reused for every show and dismiss event from the view model.
     */
    private lateinit var progressDialog: AlertDialog
    private val TAG: String = ShowGeneratedOTPActivity::class.java.simpleName

    private fun setUpViews() {
        binding.button.setOnClickListener { view -> handleCloseClick(view) }

        val extras = intent.extras
        val receivedData = extras?.getString(Intent.EXTRA_TEXT)
        // Without the extra, a placeholder text is shown and no countdown starts, so the screen
        // stays until the user leaves it.
        if (receivedData != null) {
            binding.text2.text = receivedData

            startCountdown()
        } else {
            binding.text2.text = binding.text2.resources.getString(R.string.otp_unavailable)
        }
    }

    private fun handleCloseClick(view: View) {
        goToMainMenu()
    }

    private fun observeViewModel() {
        // Both observers are bound to this activity's lifecycle, so they only deliver while it is
        // active.
        viewModelDeleteAccount.commands.observe(this) { state ->
            handleViewState(state)
        }
        viewModelDeleteAccount.otpErrors.observe(this) { result ->
            handleResult(result)
        }
    }

    private fun handleViewState(state: UiEvent?) {
        when (state) {
            UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT -> progressDialog.show()

            UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT -> progressDialog.dismiss()

            // The flags clear the current task, so GetStartedActivity starts with no earlier
            // screens behind it.
            UiEvent.NEXT_ACTIVITY -> {
                finish()
                startActivity(
                    Intent(this, GetStartedActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }

            else -> {}
        }
    }

    private fun handleResult(result: OtpModel.ErrorCode) {
        showErrorDialog(result.code, R.string.error_GENERAL_title, result.message, false)
    }

    // Returns to the main menu once the one-minute countdown has run out
    private fun startCountdown() {
        // Runs for 60000 ms and ticks about every 1000 ms.
        mCountDownTimer = object : CountDownTimer((60000), 1000) {
            override fun onTick(milis: Long) {
                // Integer division truncates, so 59400 ms left gives 59.
                val seconds = milis / 1000;
                Logger.INSTANCE.logTaggedVerbose(TAG, "Seconds remaining:" + seconds);

                var textToShow: String

                if (seconds == (0).toLong() || seconds == (1).toLong()) {
                    textToShow = resources.getString(R.string.time_remaining) + " :" + seconds
                } else {
                    textToShow = resources.getString(R.string.time_remaining) + " :" + seconds
                }

                // The label is rewritten on every tick, for example "<time_remaining> :42".
                binding.text1.text = textToShow
            }

            override fun onFinish() {
                Logger.INSTANCE.logTaggedVerbose(TAG, "Done")
                goToMainMenu()
            }
        }
        mCountDownTimer.start()
    }

    private fun goToMainMenu() {
        // CLEAR_TASK together with NEW_TASK leaves MainMenuActivity as the only activity in the
        // task, so back cannot return here.
        finish()
        startActivity(
            Intent(this, MainMenuActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * Back always leads to the main menu instead of the previous screen.
     */
    override fun onBackPressed() {
        goToMainMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TextSectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setInsetsToStatusBar(binding.rootView)

        progressDialog = DialogHelper
            .buildProgressDialog(this.activityContext())
            .create()

        val title = getString(R.string.portal_bar_title)
        ToolbarHelper.INSTANCE.setupToolbarWithTitle(
            this,
            true,
            title,
            false,
            R.drawable.toolbar_icon
        )

        // The provider is scoped to this activity, so the same view model instance is kept across
        // configuration changes.
        viewModelDeleteAccount = ViewModelProvider(this)[ResendOtpViewModel::class.java]

        // Observers are attached before setUpViews so that events raised afterwards are delivered.
        observeViewModel()

        setUpViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mCountDownTimer.isInitialized) {
            mCountDownTimer.cancel()
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()

            R.id.change_pin_code -> startActivity(Intent(this, ChangePinCodeActivity::class.java))

            R.id.about -> startActivity((Intent(this, AboutActivity::class.java)))

            R.id.information -> startActivity((Intent(this, InformationActivity::class.java)))

            R.id.logout -> {
                // The delete-account dialog is offered only when the device id differs from the
                // not-initialized message; its view model events come back through the observers
                // above. Otherwise an information dialog is shown.
                if (DeviceId.getUniqueId(activityContext()) != getResources().getString(R.string.error_OTP_notInitialized))
                    DialogHelper.showDeleteAccountDialog(this, viewModelDeleteAccount)
                else {
                    DialogHelper.showOptionDialog(
                        activityContext()!!,
                        getString(R.string.title_activity_identification),
                        getString(R.string.no_identification_logout_message),
                        getString(R.string.ok_message),
                        false,
                        null,
                        shouldFinish = false,
                        suppressCancelButton = false
                    )
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item returns true to consume the selection, and unhandled ones fall
        // through to the superclass.
        return true
    }
}
