/*
 * Collects a new PIN twice, checks it locally and passes it with the activation code to
 * ConfirmPinViewModel, then reacts to what the view model emits. Two text watchers check each
 * field as the user types: they set a valid icon and move focus forward once a field passes the
 * length and isLongNumber checks. The button runs a device lock check, then validatePinInputs,
 * then submitPin, which repeats validatePinInputs, runs validatePinSet, shows a progress dialog
 * and calls confirmPin. progressDialog is shared by submitPin and the observers, which show,
 * replace or dismiss it as events arrive, and success opens ActivationSuccessActivity in a new
 * cleared task.
 */
package eu.quamera.netsid.internal.view.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import eu.quamera.netsid.internal.R
import eu.quamera.netsid.internal.view.activity.ActivationSuccessActivity
import eu.quamera.netsid.internal.view.activity.IdentificationActivity
import util.binding.FormBinding
import util.viewmodel.ConfirmPinViewModel
import util.security.DeviceSecurity
import util.ui.DialogHelper
import util.ui.StringUtils
import util.ui.UiEvent

class CreateNewPinFragment : Fragment() {

    /**
     * Set in onCreateView; every method that reads or changes the inputs relies on it being
     * assigned first.
     */
    lateinit var binding: FormBinding

    /**
     * Read from the fragment arguments in onViewCreated; the !! throws if the key is absent, and
     * validatePinSet accepts only a code of exactly 4 characters.
     */
    lateinit var activationCode: String

    /**
     * Assigned only when a progress dialog is built, in submitPin or on SHOW_PROGRESS_BAR, and
     * each build replaces the stored reference; HIDE_PROGRESS_BAR and otpErrors dismiss it, so
     * they rely on an earlier assignment.
     */
    lateinit var progressDialog: AlertDialog
    /**
     * Obtained with ViewModelProvider(this), so it is scoped to the fragment rather than to its
     * view.
     */
    lateinit var viewModel: ConfirmPinViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as IdentificationActivity).updateStatusText(3)
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root.
        binding = FormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activationCode =
            requireArguments().getString(getString(R.string.activation_code_key))!!

        // The view model is created before observeViewModel registers observers on it.
        viewModel = ViewModelProvider(this).get(ConfirmPinViewModel::class.java)
        binding.firstInput.requestFocus()
        // The watchers are added after focus is set, so they only react to text typed or set
        // later, including the empty text set by clearPinFields.
        binding.firstInput.addTextChangedListener(ChoosePinWatcher())
        binding.secondInput.addTextChangedListener(ConfirmPinWatcher())

        binding.button.setOnClickListener {
            // A device whose lock type matches the blocked one only gets a warning dialog
            if (DeviceSecurity.getLockType(activity) != resources.getString(R.string.blocked_lock_type)) {
                // Text is read at click time; the same checks run again inside submitPin on the
                // current field contents.
                val choosePin = binding.firstInput.text.toString()
                val confirmPin = binding.secondInput.text.toString()

                if (validatePinInputs(choosePin, confirmPin)) {
                    submitPin()
                }
            } else {
                // Warning path only; nothing is validated or submitted.
                val act = activity as IdentificationActivity
                val alertTitle = resources.getString(R.string.alert_title)
                val alertMessage = resources.getString(R.string.lock_type_alert_message)
                val buttonName = resources.getString(R.string.alert_button)
                DialogHelper.showDialogIfActive(
                    act,
                    alertTitle,
                    alertMessage,
                    buttonName,
                    false,
                    null,
                    shouldFinish = false,
                    suppressCancelButton = false
                )
            }
        }
        // Observers use viewLifecycleOwner, so they stop receiving events once the view is
        // destroyed.
        observeViewModel()
    }

    /**
     * Setting empty text fires both watchers, so validateChoosePin and validateConfirmPin each see
     * length 0 and remove the valid icon from their field.
     */
    private fun clearPinFields() {
        binding.firstInput.setText("")
        binding.firstInput.requestFocus()
        binding.firstInput.isCursorVisible = true
        binding.secondInput.setText("")
        binding.secondInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.secondInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    /**
     * For a null argument Kotlin's toString gives the four-character string "null", which then
     * goes through the same checks as typed text.
     */
    private fun onConfirmPinTextChanged(inputConfirmPin: String?): Boolean {
        val confirmPin = inputConfirmPin.toString()
        return validateConfirmPin(confirmPin)
    }

    private fun onChoosePinTextChanged(inputToBeChanged: String?): Boolean {
        val inputStr = inputToBeChanged.toString()
        return validateChoosePin(inputStr)
    }

    /**
     * Starts the next screen only while the view exists and the fragment is attached; NEW_TASK
     * with CLEAR_TASK starts it as the root of a fresh task, removing this activity from the back
     * stack.
     */
    private fun navigateToSuccess() {
        if (view != null) {
            val act = activity
            if (act != null) {
                val intent = Intent(act, ActivationSuccessActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                act.startActivity(intent)
            }
        }
    }

    private fun observeViewModel() {
        // Each UiEvent is mapped to one UI action; values not listed fall to an empty branch and
        // are ignored.
        viewModel.commands.observe(viewLifecycleOwner) { uiEvent ->
            when (uiEvent) {
                UiEvent.NEXT_ACTIVITY -> {
                    navigateToSuccess()
                }
                UiEvent.SHOW_PROGRESS_BAR -> {
                    // A new dialog is built each time and overwrites the field; the reference to
                    // any dialog shown before is lost.
                    progressDialog = DialogHelper.buildProgressDialog(activity).create()
                    progressDialog.show()
                }
                UiEvent.HIDE_SOFT_KEYBOARD -> {
                    DialogHelper.hideKeyboard(requireActivity())
                }
                UiEvent.HIDE_PROGRESS_BAR -> {
                    progressDialog.dismiss()
                }
                UiEvent.RESET_UI -> {
                    clearPinFields()
                }
                else -> {
                }
            }
        }

        // A server error is shown through the activity, then the fields are reset and the progress
        // dialog dismissed so the user can try again.
        viewModel.otpErrors.observe(viewLifecycleOwner) { response ->
            val act = requireActivity() as IdentificationActivity
            act.showError(response.code, R.string.alert_title, response.message)
            clearPinFields()
            progressDialog.dismiss()
        }
    }

    /**
     * Checks only this field's length and isLongNumber, never whether it equals the first PIN;
     * equality is checked later in validatePinSet. Example: "12" returns false and clears the
     * icon, while "1234", if isLongNumber accepts it, sets the icon, focuses the button and hides
     * the keyboard. Text that fails isLongNumber keeps whatever icon was there.
     */
    fun validateConfirmPin(confirmPin: String): Boolean {
        when {
            confirmPin.length < 4 -> {
                binding.secondInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                return false
            }

            !StringUtils.INSTANCE.isLongNumber(confirmPin) -> {
                return false
            }

            else -> {
                binding.secondInput.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.pin_valid_icon,
                    0
                )
                binding.button.requestFocus()
                DialogHelper.hideKeyboard(requireActivity())
                return true
            }
        }
    }

    /**
     * Checks run in a fixed order (first empty, first short, second empty, second short), and only
     * the first failure shows a dialog and clears its own field. Example: "12" and "" gives the
     * too-short message and clears only the first field; the second field is left untouched.
     */
    fun validatePinInputs(choosePinInput: String, confirmPinInput: String): Boolean {
        if (choosePinInput.isEmpty()) {
            val act = activity as IdentificationActivity
            val alertTitle = resources.getString(R.string.alert_title)
            val alertMessage = resources.getString(R.string.choose_pin_empty_message)
            val buttonName = resources.getString(R.string.alert_button)
            DialogHelper.showDialogIfActive(
                act,
                alertTitle,
                alertMessage,
                buttonName,
                false,
                null,
                shouldFinish = false,
                suppressCancelButton = false
            )
            binding.firstInput.setText("")
            binding.firstInput.isCursorVisible = true
            binding.firstInput.requestFocus()
            return false
        }

        if (choosePinInput.length < 4) {
            val act = activity as IdentificationActivity
            val alertTitle = resources.getString(R.string.alert_title)
            val alertMessage = resources.getString(R.string.pin_too_short_message)
            val buttonName = resources.getString(R.string.alert_button)
            DialogHelper.showDialogIfActive(
                act,
                alertTitle,
                alertMessage,
                buttonName,
                false,
                null,
                shouldFinish = false,
                suppressCancelButton = false
            )
            binding.firstInput.setText("")
            binding.firstInput.isCursorVisible = true
            binding.firstInput.requestFocus()
            return false
        }

        if (confirmPinInput.isEmpty()) {
            val act = activity as IdentificationActivity
            val alertTitle = resources.getString(R.string.alert_title)
            val alertMessage = resources.getString(R.string.confirm_pin_empty_message)
            val buttonName = resources.getString(R.string.alert_button)
            DialogHelper.showDialogIfActive(
                act,
                alertTitle,
                alertMessage,
                buttonName,
                false,
                null,
                shouldFinish = false,
                suppressCancelButton = false
            )
            binding.secondInput.setText("")
            binding.secondInput.isCursorVisible = true
            binding.secondInput.requestFocus()
            return false
        }

        if (confirmPinInput.length < 4) {
            val act = activity as IdentificationActivity
            val alertTitle = resources.getString(R.string.alert_title)
            val alertMessage = resources.getString(R.string.pin_too_short_message)
            val buttonName = resources.getString(R.string.alert_button)
            DialogHelper.showDialogIfActive(
                act,
                alertTitle,
                alertMessage,
                buttonName,
                false,
                null,
                shouldFinish = false,
                suppressCancelButton = false
            )
            binding.secondInput.setText("")
            binding.secondInput.isCursorVisible = true
            binding.secondInput.requestFocus()
            return false
        }
        // Passing here means both fields have at least 4 characters; exact length, digits and
        // equality are left to other checks.
        return true
    }

    /**
     * Mirrors validateConfirmPin for the first field, except that on success it moves focus to the
     * second field and leaves the keyboard open.
     */
    fun validateChoosePin(selectedPin: String): Boolean {
        when {
            selectedPin.length < 4 -> {
                binding.firstInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                return false
            }
            !StringUtils.INSTANCE.isLongNumber(selectedPin) -> {
                return false
            }
            else -> {
                binding.firstInput.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.pin_valid_icon,
                    0
                )
                binding.secondInput.requestFocus()
                return true
            }
        }
    }

    fun validatePinSet(
        activationCode: String,
        choosePinInput: String,
        confirmPinInput: String
    ): Boolean {
        // Any length other than 4 fails with no dialog. Example: a 5-digit PIN passes
        // validatePinInputs but returns false here, and submitPin then clears both fields.
        if (activationCode.length != 4 || choosePinInput.length != 4 || confirmPinInput.length != 4) {
            return false
        }

        if (!pinsMatch(choosePinInput, confirmPinInput)) {
            // The mismatch dialog is shown only while the fragment has a context; the method
            // returns false either way.
            context?.let {
                val alertTitle = resources.getString(R.string.alert_title)
                val alertMessage = resources.getString(R.string.pin_mismatch_message)
                val buttonName = resources.getString(R.string.alert_button)
                DialogHelper.showDialogIfActive(
                    it, alertTitle, alertMessage, buttonName, false, null,
                    shouldFinish = false,
                    suppressCancelButton = false
                )
            }
            return false
        }

        return true
    }

    /**
     * Plain string equality, so "0123" and "123" do not match.
     */
    fun pinsMatch(pin: String, confirmPin: String): Boolean {
        return pin == confirmPin
    }

    /**
     * Used by the button after its own validatePinInputs call, so on that path the input checks
     * run twice on the same text.
     */
    fun submitPin() {
        DialogHelper.hideKeyboard(requireActivity())
        val choosePinInput = binding.firstInput.text.toString()
        val confirmPinInput = binding.secondInput.text.toString()

        if (validatePinInputs(choosePinInput, confirmPinInput)) {
            if (validatePinSet(activationCode, choosePinInput, confirmPinInput)) {
                progressDialog = DialogHelper.buildProgressDialog(activity).create()
                progressDialog.show()
                // The progress dialog is already showing when confirmPin is called;
                // HIDE_PROGRESS_BAR or an otpErrors event dismisses it.
                viewModel.confirmPin(activationCode, confirmPinInput, "normal")
                return
            }
        }
        // Reached whenever either validation fails; both fields are cleared and focus returns to
        // the first.
        clearPinFields()
    }

    /**
     * Only afterTextChanged acts; the Boolean result is discarded, so the watcher works only
     * through the icon and focus changes made by validateChoosePin.
     */
    inner class ChoosePinWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            onChoosePinTextChanged(editable.toString())
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Same pattern for the second field, using validateConfirmPin; a passing confirmation also
     * hides the keyboard.
     */
    inner class ConfirmPinWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            onConfirmPinTextChanged(editable.toString())
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }
}
