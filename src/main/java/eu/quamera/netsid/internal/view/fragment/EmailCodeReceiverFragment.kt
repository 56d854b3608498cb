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
import util.navigation.NavigationUtils
import util.security.DeviceUtils
import util.security.StringUtils
import util.ui.DialogHelper
import util.otp2.OtpModel
import util.ui.UiEvent
import util.viewmodel.EmailCodeViewModel

class EmailCodeReceiverFragment : Fragment() {

    lateinit var emailCode : String
    private lateinit var binding : EmailCodeBinding
    private lateinit var viewModel: EmailCodeViewModel
    private lateinit var progressDialog: AlertDialog

    private fun clearInput() {
        binding.edtEmailCode.setText("")
        binding.edtEmailCode.requestFocus()
    }

    private fun navigateToNextFragment() {
        (activity as IdentificationActivity).updateStatusText(2)
        // The view can already be gone if the event arrives after teardown; in that case
        // navigation is skipped.
        view?.let {
            val bundle = Bundle()
            bundle.putString("activationCode", emailCode)
            NavigationUtils.findNavController(it).navigate(
                R.id.toNextFragment,
                bundle
            )
        }
    }

    private fun observeViewModel() {
        //get UI events
        viewModel.uiEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                UiEvent.RESET_UI -> clearInput()
                UiEvent.HIDE_SOFT_KEYBOARD -> DialogHelper.hideKeyboard(requireActivity())
                UiEvent.NEXT_FRAGMENT -> navigateToNextFragment()
                UiEvent.HIDE_PROGRESS_BAR -> progressDialog.dismiss()
                else -> {}
            }
        }
        // Every result reaching this observer is handled as an error: it is shown, the field is
        // cleared and the progress dialog is closed.
        viewModel.results().observe(viewLifecycleOwner) { errorCode ->
            (requireActivity() as IdentificationActivity).showError(errorCode.code, R.string.errorTitle, errorCode.message)
            clearInput()
            progressDialog.dismiss()
        }
    }

    /**
     * Quiet check with no dialog; for example "123" fails on length and "12a4" fails the number
     * test.
     */
    fun isValidCode(emailCodeInput : String) : Boolean {
        if(emailCodeInput.length < 4) {
            return false
        }

        if (!OtpModel.isLongNumber(emailCodeInput)) {
            return false
        }

        return true
    }

    /**
     * Checks run in order (empty, shorter than four, not numeric) and only the first failure shows
     * a dialog. A null argument throws at the non-null assertion.
     */
    fun validateInput(emailCode: String?) : Boolean {
        when {
            emailCode!!.isEmpty() ->{
                DialogHelper.showMessageDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.emptyCodeMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }

             emailCode.length < 4 -> {
                DialogHelper.showMessageDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.invalidCodeMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }

            !StringUtils.isNumeric(emailCode) -> {
                DialogHelper.showMessageDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.invalidCodeMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }
            else ->{
                return true
            }
        }
        // Reached only after a failed check, because the success branch returns first.
        binding.edtEmailCode.setText("")
        binding.edtEmailCode.isCursorVisible = true
        binding.edtEmailCode.requestFocus()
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
        progressDialog = DialogHelper.createProgressDialogBuilder(activity).create()
        binding.edtEmailCode.addTextChangedListener(EmailTextWatcher())
        binding.edtEmailCode.requestFocus()
        DialogHelper.showKeyboard(requireActivity(), binding.edtEmailCode)
        // Both checks must pass before submitting. Returning false leaves the action unconsumed,
        // so the default editor handling still runs.
        binding.edtEmailCode.setOnEditorActionListener(TextView.OnEditorActionListener { _, _, _ ->
            if (validateInput(binding.edtEmailCode.text.toString())) {
                if (isValidCode(binding.edtEmailCode.text.toString())) {
                    submitCode()
                }
            }
            false
        })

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
         * Submits as soon as the field holds at least four characters that OtpModel accepts as a
         * long number, without waiting for the enter key.
         */
        override fun afterTextChanged(p0: Editable?) {
            if(isValidCode(binding.edtEmailCode.text.toString())) {
                submitCode()
            }
        }
    }

    fun submitCode() {
        //when code entered is 4 value, it automatically submits, does not wait for the enter key
        DialogHelper.hideKeyboard(requireActivity())
        // Capture the text before clearInput empties the field, because the request and the later
        // navigation bundle both read emailCode.
        emailCode = binding.edtEmailCode.text.toString()

        if (!validateInput(emailCode)) {
            clearInput()
        }
        else {
            // Clearing the field fires afterTextChanged with empty text, which fails isValidCode,
            // so this cannot loop back into submitCode.
            clearInput()
            // Verification runs only when the device status differs from the expectedValue
            // resource; a match shows the request-failed dialog, and no progress dialog is opened.
            if (!DeviceUtils.getStatus(activity).equals(resources.getString(R.string.expectedValue))) {
                // Shown before the call so it is already visible when HIDE_PROGRESS_BAR or an
                // error result dismisses it.
                progressDialog.show()
                viewModel.verifyEmailCode(emailCode);
            }
            else {
                DialogHelper.showMessageDialog(activity as IdentificationActivity,
                    resources.getString(R.string.errorTitle),
                    resources.getString(R.string.requestFailedMessage),
                    resources.getString(R.string.okButton), false, null, false, false)
            }
        }

    }

}
