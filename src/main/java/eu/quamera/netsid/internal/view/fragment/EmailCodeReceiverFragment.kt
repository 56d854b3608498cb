/*
 * Collects a numeric code from one input field, checks it, and sends it to EmailCodeViewModel for
 * verification. Input reaches submitCode in two ways: from the text watcher as the user types, or
 * from the keyboard's editor action. The view model answers through two LiveData streams: commands
 * drive UI steps such as navigation, and otpErrors report failures through the hosting
 * IdentificationActivity, which the fragment casts to freely.
 */
package eu.quamera.netsid.internal.view.fragment

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import eu.quamera.netsid.internal.R
import eu.quamera.netsid.internal.view.activity.IdentificationActivity
import androidx.annotation.RequiresApi
import util.binding.EmailCodeBinding
import androidx.navigation.Navigation
import util.security.NetworkUtils
import util.security.StringUtils
import util.ui.DialogHelper
import util.ui.UiEvent
import util.viewmodel.EmailCodeViewModel

class EmailCodeReceiverFragment : Fragment() {

    /**
     * Only submitCode assigns this, so navigateToNextFragment must not run before a submit, or the
     * lateinit read throws.
     */
    lateinit var emailCode : String
    private lateinit var binding : EmailCodeBinding
    private lateinit var viewModel: EmailCodeViewModel
    /**
     * Shown only while a verification request is pending; the command and error observers dismiss
     * it.
     */
    private lateinit var progressDialog: AlertDialog

    /**
     * Emptying the field fires afterTextChanged, but an empty string fails isValidCode, so
     * clearing never triggers another submit.
     */
    private fun clearInput() {
        binding.input.setText("")
        binding.input.requestFocus()
    }

    private fun navigateToNextFragment() {
        (activity as IdentificationActivity).updateStatusText(2)
        // view is null once the fragment's view is destroyed, and then navigation is skipped.
        view?.let {
            val bundle = Bundle()
            bundle.putString("activationCode", emailCode)
            Navigation.findNavController(it).navigate(
                R.id.toNextFragment,
                bundle
            )
        }
    }

    private fun observeViewModel() {
        //get UI events
        viewModel.commands.observe(viewLifecycleOwner) { event ->
            when (event) {
                UiEvent.RESET_UI -> clearInput()
                UiEvent.HIDE_SOFT_KEYBOARD -> DialogHelper.hideKeyboard(requireActivity())
                UiEvent.NEXT_FRAGMENT -> navigateToNextFragment()
                UiEvent.HIDE_PROGRESS_BAR -> progressDialog.dismiss()
                else -> {}
            }
        }
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.otpErrors.observe(viewLifecycleOwner) { errorCode ->
            (requireActivity() as IdentificationActivity).showError(errorCode.code, R.string.errorTitle, errorCode.message)
            clearInput()
            progressDialog.dismiss()
        }
    }

    /**
     * Shows no dialog: returns true only for at least four characters that StringUtils.isNumeric
     * accepts, so "123" and "12a4" both give false.
     */
    fun isValidCode(emailCodeInput : String) : Boolean {
        if(emailCodeInput.length < 4) {
            return false
        }

        if (!StringUtils.isNumeric(emailCodeInput)) {
            return false
        }

        return true
    }

    /**
     * Runs the same checks as isValidCode, but their order picks the dialog. Empty input shows
     * emptyCodeMessage, and short or non-numeric input shows invalidCodeMessage; for example, "12"
     * stops at the length branch. A null argument throws at the !! before any check.
     */
    fun validateInput(emailCode: String?) : Boolean {
        when {
            emailCode!!.isEmpty() ->{
                DialogHelper.showOptionDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.emptyCodeMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }

             emailCode.length < 4 -> {
                DialogHelper.showOptionDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.invalidCodeMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }

            !StringUtils.isNumeric(emailCode) -> {
                DialogHelper.showOptionDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.invalidCodeMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }
            else ->{
                return true
            }
        }
        // Reached only after an error dialog; the field is reset and refocused so the user can
        // retype.
        binding.input.setText("")
        binding.input.isCursorVisible = true
        binding.input.requestFocus()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        (activity as IdentificationActivity).updateStatusText(2)
        binding = EmailCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(
            EmailCodeViewModel::class.java)

        //initialization
        progressDialog = DialogHelper.buildProgressDialog(activity).create()
        // Added after viewModel and progressDialog are assigned, because a text change can reach
        // submitCode, which uses both.
        binding.input.addTextChangedListener(EmailTextWatcher())
        binding.input.requestFocus()
        DialogHelper.showKeyboard(requireActivity(), binding.input)
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        binding.input.setOnEditorActionListener(TextView.OnEditorActionListener { _, _, _ ->
            if (validateInput(binding.input.text.toString())) {
                if (isValidCode(binding.input.text.toString())) {
                    submitCode()
                }
            }
            false
        })

        // Called last, so progressDialog is initialized before any observer can dismiss it.
        observeViewModel()
    }

    inner class EmailTextWatcher : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            //don't handle
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            //don't handle
        }

        /**
         * Submits as soon as the field holds at least four characters that StringUtils accepts as
         * a number, without waiting for the enter key.
         */
        override fun afterTextChanged(p0: Editable?) {
            if(isValidCode(binding.input.text.toString())) {
                submitCode()
            }
        }
    }

    fun submitCode() {
        //when code entered is 4 value, it automatically submits, does not wait for the enter key
        DialogHelper.hideKeyboard(requireActivity())
        // Captured before clearInput empties the field; reading it afterwards would give an empty
        // code.
        emailCode = binding.input.text.toString()

        if (!validateInput(emailCode)) {
            clearInput()
        }
        else {
            clearInput()
            // Verification runs only when the network type differs from the expectedValue resource
            // (no network); a match shows the request-failed dialog, and no progress dialog is opened.
            if (!NetworkUtils.getNetworkType(activity).equals(resources.getString(R.string.expectedValue))) {
                progressDialog.show()
                viewModel.validateEmail(emailCode);
            }
            else {
                DialogHelper.showOptionDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.requestFailedMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }
        }

    }

}
