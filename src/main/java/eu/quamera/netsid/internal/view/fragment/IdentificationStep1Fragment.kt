/*
 * Collects a national identity number and a mobile number, checks them, and passes them to
 * NationalIdViewModel to start identification. onCreateView inflates the binding, and
 * onViewCreated then creates the view model, progress dialog, listeners and observers; the
 * lateinit fields must be set before any handler runs. Submitting through the button or the
 * keyboard's Done action runs a country check and validateInputs, then submitIdentity. The view
 * model answers with commands that show or hide progress, hide the keyboard, reset the fields or
 * navigate, and with OTP errors that the host activity displays.
 */
package eu.quamera.netsid.internal.view.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import eu.quamera.netsid.internal.R
import eu.quamera.netsid.internal.view.activity.IdentificationActivity
import java.util.Locale
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import kotlin.jvm.internal.FunctionAdapter
import util.binding.CountryPhoneBinding
import util.otp2.OtpModel
import util.security.CountryUtils
import util.ui.DialogHelper
import util.ui.UiEvent
import util.viewmodel.NationalIdViewModel

/**
 * The fragment for the first step in the identification flow. This will render two fields
 * (national identity number and mobile number, with a country code picker) from where
 * the user must input their identity.
 *
 */
class IdentificationStep1Fragment : Fragment() {

    /**
     * Set in onViewCreated before observeViewModel, which subscribes to its otpErrors and
     * commands.
     */
    lateinit var viewModel: NationalIdViewModel
    /**
     * Set in onCreateView. secondInput holds the national identity number and firstInput holds the
     * mobile number, as the submit paths read them.
     */
    lateinit var binding: CountryPhoneBinding
    lateinit var telephonyManager :TelephonyManager
    /**
     * Built once in onViewCreated and only shown or dismissed afterwards by handleEvent.
     */
    lateinit var progressDialog: AlertDialog
    private val supportedLanguages = listOf("no", "nb")

    /**
     * Attached to the mobile field in onViewCreated; each callback is empty, so typing triggers
     * nothing here.
     */
    inner class NoOpTextWatcherOne : TextWatcher {
        override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int) { /* NOOP */
                     }
        override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int) { /* NOOP */
                     }
        override fun afterTextChanged(s: Editable) { /* NOOP */
                     }
    }
    /**
     * Attached to the identity field in onViewCreated; like NoOpTextWatcherOne, it reacts to
     * nothing.
     */
    inner class NoOpTextWatcherTwo : TextWatcher {
        override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int) { /* NOOP */
                     }
        override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int) { /* NOOP */
                     }
        override fun afterTextChanged(s: Editable) { /* NOOP */
                     }
    }

    /**
     * Helper function for clearing input fields.
     */
    private fun clearInputFields(){
        // Empties both fields and returns focus to the identity field, the same field that gets
        // focus when the view is created.
        binding.secondInput.setText("")
        binding.firstInput.setText("")
        binding.secondInput.isCursorVisible = true
        binding.secondInput.requestFocus()
    }

    /**
     * Helper function for input field validation
     */
    private fun validateInputs(nationalIdentityNo: String, mobileNo: String): Boolean {

        // The checks run in order and only the first failing one shows a dialog; with both fields
        // empty, only the identity-number dialog appears and the mobile field is left as it is.
        var result: Boolean

        when {
            nationalIdentityNo.isEmpty() -> {
                DialogHelper.showDialogIfActive(
                        activity as IdentificationActivity,
                        resources.getString(R.string.an_error_occured),
                        resources.getString(R.string.please_enter_a_valid_national_id_no),
                        resources.getString(R.string.proceed), false, null,shouldFinish = false,suppressCancelButton = false)
                binding.secondInput.setText("")
                binding.secondInput.isCursorVisible = true
                binding.secondInput.requestFocus()
                result = false
            }
            mobileNo.isEmpty() -> {
                DialogHelper.showDialogIfActive(
                        activity as IdentificationActivity,
                        resources.getString(R.string.an_error_occured),
                        resources.getString(R.string.please_enter_a_mobile_number),
                        resources.getString(R.string.proceed), false, null,shouldFinish = false,suppressCancelButton = false)
                binding.firstInput.setText("")
                binding.firstInput.isCursorVisible = true
                binding.firstInput.requestFocus()
                result = false
            }
            // This checks only the local digits typed in firstInput; the picker's country code is
            // added later in submitIdentity.
            !PhoneNumberUtils.isGlobalPhoneNumber(mobileNo) -> {
                DialogHelper.showDialogIfActive(
                        activity as IdentificationActivity,
                        resources.getString(R.string.an_error_occured),
                        resources.getString(R.string.please_enter_a_mobile_number),
                        resources.getString(R.string.proceed), false, null,shouldFinish = false,suppressCancelButton = false)
                // Unlike the empty-mobile branch, the typed text is kept so the user can correct
                // it.
                binding.firstInput.isCursorVisible = true
                binding.firstInput.requestFocus()
                result = false
            }
            else -> {
                result = true
            }
        }
        return result
    }

    /**
     * Sets up an observation for viewModel events.
     */
    private fun observeViewModel() {
        // Both observers are bound to viewLifecycleOwner, so they stop receiving values once the
        // fragment's view is destroyed.
        viewModel.otpErrors.observe(viewLifecycleOwner, FunctionObserver { showMessage(it) })
        viewModel.commands.observe(viewLifecycleOwner,  FunctionObserver { handleEvent(it) })
    }

    /**
     * Shows an OTP error through the hosting activity.
     */
    private fun showMessage(message: OtpModel.ErrorCode) {
        // requireActivity throws if the fragment is detached, and the cast assumes the host is
        // IdentificationActivity.
        val activity = requireActivity() as IdentificationActivity
        activity.showError(message.code, R.string.an_error_occured, message.message)
    }

    /**
     * Event-handler for receiving toggle-notifications from the view-model.
     */
    private fun handleEvent(event: UiEvent?) {
        // The event may be null; null and any unlisted value fall to the last branch, which
        // dismisses the progress dialog.
        when(event) {
            UiEvent.SHOW_PROGRESS_BAR -> { progressDialog.show() }
            UiEvent.HIDE_PROGRESS_BAR -> { progressDialog.dismiss() }
            UiEvent.HIDE_SOFT_KEYBOARD -> { DialogHelper.hideKeyboard(requireActivity()) }
            UiEvent.RESET_UI -> { clearInputFields() }
            UiEvent.NEXT_FRAGMENT -> { navigateToNextStep() }
            else -> { progressDialog.dismiss() }
        }
    }

    /**
     * Function for handling click on the submit-button
     */
    fun onSubmitClicked(view: View?) {

        // Check if flow is valid for current user's country.
        if (!CountryUtils.getCountryCode(this.activity).equals(resources.getString(R.string.country_code))) {

            // Proceed with the identification flow
            val identityNumber = binding.secondInput.text.toString()
            // On this path the country check runs before validation, so when the check fails the
            // user gets the unsupported-country dialog without any field being validated.
            val mobileNumber = binding.firstInput.text.toString()
            if(validateInputs(identityNumber, mobileNumber)) {
                // The keyboard is hidden only after validation passes; after a failed check it
                // stays open for correction.
                this.activity?.let { DialogHelper.hideKeyboard(it) }
                submitIdentity()
            }

        } else {

            // Automatic identification is not supported for this country code
            DialogHelper.showDialogIfActive(
                    activity as IdentificationActivity,
                    resources.getString(R.string.an_error_occured),
                    resources.getString(R.string.automatic_identification_not_supported),
                    resources.getString(R.string.proceed), false, null,shouldFinish = false,suppressCancelButton = false)
        }

    }

    /**
     * Function for handling "done"-events from the EditText.
     */
    fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is handled; any other action id returns false at once.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            val identityNumber = binding.secondInput.text.toString()
            val mobileNumber = binding.firstInput.text.toString()
            // Here validation runs before the country check, the reverse of onSubmitClicked.
            if(validateInputs(identityNumber, mobileNumber)) {

                // Check if flow is valid for current user's country.
                if (!CountryUtils.getCountryCode(this.activity).equals(resources.getString(R.string.country_code))) {

                    // Proceed with the identification flow
                    this.activity?.let {
                        DialogHelper.hideKeyboard(it)
                        submitIdentity() }

                } else {

                    // Automatic identification is not supported for this country code
                    DialogHelper.showDialogIfActive(
                            activity as IdentificationActivity,
                            resources.getString(R.string.an_error_occured),
                            resources.getString(R.string.automatic_identification_not_supported),
                            resources.getString(R.string.proceed), false, null,shouldFinish = false,suppressCancelButton = false)
                }
            }
            // Every path returns false, so the action is reported as not consumed and the system's
            // default handling still runs.
            return false
        }
        return false
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        (activity as IdentificationActivity).updateStatusText(0)
        // attachToParent is false because the fragment framework attaches the returned root
        // itself.
        binding = CountryPhoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Setup method for the view-model, click-listeners
     * and country code picker.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModel = ViewModelProvider(this).get(NationalIdViewModel::class.java)
        telephonyManager = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The dialog is created here but stays hidden until a SHOW_PROGRESS_BAR command arrives.
        progressDialog = DialogHelper.buildProgressDialog(activity).create()
        binding.secondInput.addTextChangedListener (NoOpTextWatcherTwo())
        binding.secondInput.run{
            binding.secondInput.focusable
            requestFocus()
            DialogHelper.showKeyboard(requireActivity(), this) }
        binding.firstInput.addTextChangedListener(NoOpTextWatcherOne())
        // The default country comes from the device locale's region code; for example, a locale
        // with country "NO" preselects that country.
        binding.picker.setDefaultCountryUsingNameCode(Locale.getDefault().country)
        binding.button.setOnClickListener { onSubmitClicked(it) }
        // This runs after viewModel and progressDialog are assigned, because handleEvent may use
        // the dialog as soon as a value is delivered.
        observeViewModel()
        // Only the mobile field gets this listener, so Done on the identity field does not submit.
        binding.firstInput.setOnEditorActionListener{
            v, actionId, event -> onEditorAction(v, actionId, event) }
    }

    /**
     * Function for starting the identification flow,
     * must be called when all validation has completed.
     */
    fun submitIdentity() {
        // The phone number is the picker's country code followed directly by the typed digits,
        // with no separator; a code "47" and the text "12345678" give "4712345678".
        viewModel.submitNationalId(
                binding.secondInput.text.toString(),
                StringBuilder().append(binding.picker.getSelectedCountryCode()).append(binding.firstInput.text).toString())
    }

    /**
     * Navigates to the next step in the flow.
     */
    fun navigateToNextStep() {

        //Navigate to the next step in the flow.
        this.activity?.let {
            // The nav controller is looked up from the activity's view with id idFragOne2, and
            // then navigates to idFragTwo2; nothing happens if the fragment is detached.
            val navigationUtil  = Navigation.findNavController(it,R.id.idFragOne2)
            navigationUtil.navigate(R.id.idFragTwo2)
        }
    }

    /**
     * Wrapping class for integrating view-model callbacks into the fragment lifecycle.
     */
    private class FunctionObserver<T>(private val function: Function1<T, Unit>) : Observer<T>, FunctionAdapter {

        /**
         * Exposes the wrapped lambda, which equals and hashCode compare through.
         */
        override fun getFunctionDelegate(): Function<*> {
            return this.function
        }

        /**
         * Forwards each value delivered by the LiveData to the wrapped lambda.
         */
        override fun onChanged(t: T) {
            this.function.invoke(t)
        }
        override fun equals(other: Any?): Boolean {
            // The other object must implement both Observer and FunctionAdapter, since its delegate
            // is read through FunctionAdapter.
            if (!(other is Observer<*>) || other !is FunctionAdapter ) {
                return false
            }

            // Two observers are equal when they wrap equal function objects, so registering the
            // same lambda twice is treated as one observer.
            return getFunctionDelegate() == other.getFunctionDelegate()
        }

        override fun hashCode(): Int {
            // Derived from the same delegate as equals, so equal wrappers produce equal hash
            // codes.
            return getFunctionDelegate().hashCode()
        }
    }
}
