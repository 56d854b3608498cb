/*
 * Collects a numeric code of at least eight digits, typed by the user or filled in through the
 * OtpListener callbacks, and hands it to SessionViewModel.startSession. Input reaches submitOtp
 * from two places: the text watcher fires as soon as the field holds a valid code, and the
 * keyboard's Done action fires after a dialog-backed check. The view model then drives the screen
 * through its commands: clearing the field, starting the SMS retriever, closing the progress
 * dialog or moving to the next screen. The binding, client, view model and progress dialog must
 * all exist before observeViewModel runs, which is why it comes last in onViewCreated.
 */
package eu.quamera.netsid.internal.view.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import eu.quamera.netsid.internal.R
import eu.quamera.netsid.internal.sms.OtpListener
import eu.quamera.netsid.internal.view.activity.IdentificationActivity
import androidx.navigation.Navigation
import util.binding.TextInputBinding
import util.viewmodel.SessionViewModel
import util.security.SecurityUtils
import util.security.StringUtils
import util.ui.DialogHelper
import util.ui.Logger
import util.ui.UiEvent

internal class SMSCodeReceiverFragment : Fragment(), OtpListener {
    private val TAG = SMSCodeReceiverFragment::class.java.simpleName
    /**
     * Assigned in onViewCreated; startSmsRetriever relies on it when the REGISTER_SMS_RECEIVER
     * command arrives.
     */
    lateinit var client: SmsRetrieverClient
    /**
     * Assigned in onCreateView, so every method that touches the input field needs the view to
     * have been created.
     */
    lateinit var binding: TextInputBinding
    private lateinit var viewModel: SessionViewModel
    private lateinit var progressDialog: AlertDialog

    private fun clearInput() {
        binding.input.setText("")
        binding.input.requestFocus()
    }

    private fun showToast(msg: String?) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Both task listeners only log, so a failed start never reaches the user; an exception thrown
     * while starting is printed and swallowed.
     */
    private fun startSmsRetriever() {
        try {
            val task = client.startSmsRetriever()
            task.addOnSuccessListener { aVoid -> Logger.INSTANCE.logTagged(TAG, getString(R.string.sms_retriever_started)) }
            task.addOnFailureListener { e -> Logger.INSTANCE.logTagged(TAG, getString(R.string.sms_retriever_failed)) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOTPReceivedError(error: String?) {
        Logger.INSTANCE.logTagged(TAG, "onOTPReceivedError : $error")
    }

    override fun onOTPReceived(otp: String?) {
        // Setting the text fires OtpTextWatcher, so a received code that passes isValidOtp is
        // submitted at once without user action.
        binding.input.setText(otp)
        showToast("OTP Received: $otp")
    }

    override fun onTimeout() {}

    /**
     * The code must be eight or more characters and pass StringUtils.isNumeric; for example,
     * "1234567" fails on length and "12345678" passes.
     */
    private fun isValidOtp(sessionId: String): Boolean {
        if (sessionId.length < 8) {
            return false
        }

        return if (!StringUtils.isNumeric(sessionId)) {
            false
        } else true
    }

    /**
     * Runs the same checks as isValidOtp but shows an error dialog for the first one that fails.
     * Only on failure does it empty the field and refocus it; valid input is returned as true with
     * the field left untouched.
     */
    private fun validateOtpInput(sessionId: String): Boolean {
        if (sessionId.isEmpty()) {
            resources.getString(R.string.sms_code_empty)
            DialogHelper.showOptionDialog(
                activity as IdentificationActivity,
                resources.getString(R.string.error_title),
                resources.getString(R.string.sms_code_empty),
                resources.getString(R.string.ok),
                false,
                null,
                false,
                false
            )
        } else if (sessionId.length < 8) {
            DialogHelper.showOptionDialog(
                activity as IdentificationActivity,
                resources.getString(R.string.error_title),
                resources.getString(R.string.sms_code_invalid),
                resources.getString(R.string.ok),
                false,
                null,
                false,
                false
            )
        } else if (!StringUtils.isNumeric(sessionId)) {
            DialogHelper.showOptionDialog(
                activity as IdentificationActivity,
                resources.getString(R.string.error_title),
                resources.getString(R.string.sms_code_invalid),
                resources.getString(R.string.ok),
                false,
                null,
                false,
                false
            )
        } else {
            return true
        }
        binding.input.setText("")
        binding.input.isCursorVisible = true
        binding.input.requestFocus()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as IdentificationActivity).updateStatusText(1)
        // Inflated without attaching, because the fragment framework adds the returned root to the
        // container itself.
        binding = TextInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the session state lasts only as long as this fragment does.
        viewModel = ViewModelProvider(this)[SessionViewModel::class.java]
        client = SmsRetriever.getClient(requireActivity())
        binding.input.addTextChangedListener(OtpTextWatcher())
        // Built here so that the HIDE_PROGRESS_BAR command handled by observeViewModel always has
        // a dialog to dismiss.
        progressDialog = DialogHelper.buildProgressDialog(activity).create()
        binding.input.requestFocus()
        DialogHelper.showKeyboard(requireActivity(), binding.input)
        binding.input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validateOtpInput(binding.input.text.toString()))
                    if (isValidOtp(binding.input.text.toString()))
                        submitOtp()
            }
            // Returning false leaves the action unconsumed, so the keyboard still does its default
            // Done handling.
            false
        }
        observeViewModel()
    }

    private fun submitOtp() {
        DialogHelper.hideKeyboard(requireActivity())
        // Read before clearInput, which would otherwise empty the field first. Clearing triggers
        // the watcher with an empty string, and that fails isValidOtp, so submitOtp does not run
        // again.
        val sessionId = binding.input.text.toString()
        if (!validateOtpInput(sessionId)) {
            clearInput()
            return
        }
        clearInput()

        // In the restricted environment the code has already been cleared and no session is
        // started; only the error dialog is shown.
        if (SecurityUtils.getEnvironment(
                activity
            ).equals(resources.getString(R.string.restricted_environment))
        ) {
            // Show error message
            DialogHelper.showOptionDialog(
                activity as IdentificationActivity,
                resources.getString(R.string.error_title),
                resources.getString(R.string.restricted_environment_error),
                resources.getString(R.string.ok),
                false,
                null,
                false,
                false
            )
        } else {
            progressDialog.show()
            viewModel.startSession(sessionId)
        }
    }

    private fun showNextFragment() {
        (activity as IdentificationActivity).updateStatusText(2)
        // Navigation only happens while the fragment still has a view; otherwise the step is
        // skipped.
        view?.let { obj: View? -> Navigation.findNavController(obj!!).navigate(R.id.action_next) }
    }

    private fun observeViewModel() {

        // Both observers are bound to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.otpErrors.observe(
            viewLifecycleOwner,
            { errorCode ->
                run {
                    (requireActivity() as IdentificationActivity).showError(
                        errorCode.code,
                        R.string.error_title,
                        errorCode.message
                    )
                }
            })

        viewModel.commands.observe(
            viewLifecycleOwner,
            { event: UiEvent? ->
                when (event) {
                    UiEvent.RESET_UI -> clearInput()
                    UiEvent.REGISTER_SMS_RECEIVER -> startSmsRetriever()
                    UiEvent.NEXT_FRAGMENT -> showNextFragment()
                    UiEvent.HIDE_PROGRESS_BAR -> progressDialog.dismiss()
                    else -> {}
                }
            })
    }

    inner class OtpTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        /**
         * Submits as soon as the text forms a valid code, whether it was typed or filled by
         * onOTPReceived; shorter or non-numeric text is ignored without any dialog.
         */
        override fun afterTextChanged(s: Editable) {
            if (isValidOtp(s.toString())) {
                submitOtp()
            }
        }
    }
}
