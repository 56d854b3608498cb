/*
 * Runs a PIN change screen with three fields: thirdInput holds the old PIN, secondInput the new
 * PIN and firstInput the confirmation. Each edit goes to a PinTextWatcher, which checks the fields
 * in a rotating order, marks complete ones with a valid icon and moves focus. Once all three pass,
 * validateAllPins requires that the new PIN differs from the old one and that the confirmation
 * matches, and changePin then sends old and new PIN to ChangePinViewModel. The submit button
 * reaches changePin too, after its own checks. The view model answers through LiveData: commands
 * clear the form, hide the progress dialog or open PinChangeSuccessActivity, progressState shows
 * the dialog, and otpErrors opens an error dialog.
 */
package eu.quamera.netsid.internal.view.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import eu.quamera.netsid.internal.R
import util.base.BaseActivity
import util.binding.FormInputsBinding
import util.security.PinStorage
import util.ui.DialogHelper
import util.ui.StringUtils
import util.ui.ToolbarHelper
import util.ui.UiEvent
import util.viewmodel.ChangePinViewModel

class ChangePinCodeActivity : BaseActivity()
{
    lateinit var binding: FormInputsBinding
    lateinit var viewModel: ChangePinViewModel
    /**
     * Assigned only in onProgressEvent, so it exists only after a SHOW_PROGRESS_BAR_WITH_TEXT
     * event, and each such event replaces it with a new dialog.
     */
    lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = FormInputsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setInsetsToStatusBar(binding.root)
        ToolbarHelper.INSTANCE.setupToolbarWithTitle(
            this, true,
            getString(R.string.change_pin_title), false, R.color.toolbar_icon
        )

        // Focus starts on the old-PIN field, which PinTextWatcher(1) checks first and changePin
        // takes as oldPin.
        binding.thirdInput.requestFocus()
        setupListeners()
        viewModel =
            ViewModelProvider(this).get(ChangePinViewModel::class.java)
        // observeViewModel reads viewModel, so it must run after the assignment above.
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu):Boolean {
        // findItem returns null when no item with that id is in the menu, which the safe calls
        // below allow for.
        super.onCreateOptionsMenu(menu)
        // Disable and hide the help item
        val helpItem: MenuItem? = menu.findItem(R.id.menu_help)
        helpItem?.let {
            it.isEnabled = false
        }
        helpItem?.let {
            it.isVisible = false
        }

        // Returning true keeps the menu displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // Only the toolbar's home button has an action, and it goes through the back dispatcher so
        // registered back callbacks run.
        when(item.itemId)
        {
            android.R.id.home ->
            {
                onBackPressedDispatcher.onBackPressed()
            }
        }
        // Every item is reported as handled, so none reaches the superclass handler.
        return true
    }

    fun setupListeners()
    {
        // Index 1 is the old PIN, 2 the new PIN and 3 the confirmation, and the index sets which
        // field afterTextChanged checks first.
        binding.thirdInput.addTextChangedListener(PinTextWatcher(1))
        binding.secondInput.addTextChangedListener(PinTextWatcher(2))
        binding.firstInput.addTextChangedListener(PinTextWatcher(3))
        binding.submitButton.setOnClickListener {v:View -> onSubmitClicked(v)}
    }

    private fun observeViewModel()
    {
        viewModel.commands.observe(this) { onViewEvent(it) }
        // Progress events are unwrapped with first before dispatch. Only SHOW_PROGRESS_BAR_WITH_TEXT
        // has an effect here; hiding comes through commands.
        viewModel.progressState.observe(this) { onProgressEvent(it.first) }
        // Code and message come from the error event and are shown under the change_pin_error
        // title.
        viewModel.otpErrors.observe(this) { errorEvent ->
            showErrorDialog(errorEvent.code, R.string.change_pin_error, errorEvent.message, false)
        }
    }

    private fun onViewEvent(viewEvent: UiEvent?)
    {
        when(viewEvent)
        {
            UiEvent.RESET_UI -> clearPinFields()
            // finish() removes this screen, so going back from the success screen does not return
            // to the PIN form.
            UiEvent.NEXT_ACTIVITY -> {startActivity(
                Intent(this, PinChangeSuccessActivity::class.java))
                finish() }
            // This branch needs an earlier SHOW_PROGRESS_BAR_WITH_TEXT event, since progressDialog
            // is only set by onProgressEvent.
            UiEvent.HIDE_PROGRESS_BAR_WITH_TEXT -> progressDialog.dismiss()
            else -> { }
        }
    }

    private fun onProgressEvent(progressEvent: UiEvent)
    {
        when(progressEvent)
        {
            UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT ->
            {
                progressDialog = DialogHelper.buildProgressDialog(currentActivity).create()
                progressDialog.show()
            }
            else -> { }
        }
    }

    /**
     * Each setText("") fires that field's watcher, whose first check then sees an empty field and
     * stops without moving focus, so focus stays on thirdInput.
     */
    private fun clearPinFields()
    {
        binding.thirdInput.setText("")
        binding.thirdInput.requestFocus()
        binding.thirdInput.isCursorVisible = true
        binding.firstInput.setText("")
        binding.secondInput.setText("")
        binding.thirdInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.secondInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.firstInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    /**
     * Checks start at the edited field and wrap around. Example: typing the fourth digit of the
     * old PIN while the new PIN is empty: thirdInput passes and sends focus to secondInput, then
     * secondInput fails and the chain stops.
     */
    inner class PinTextWatcher(var fieldIndex: Int):TextWatcher
    {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable)
        {
            when(fieldIndex)
            {
                1 ->
                {
                    if (!validateAndAdvanceFocus(binding.thirdInput)) return
                    if (!validateAndAdvanceFocus(binding.secondInput)) return
                    if (!validateAndAdvanceFocus(binding.firstInput)) return
                }
                2 ->
                {
                    if (!validateAndAdvanceFocus(binding.secondInput)) return
                    if (!validateAndAdvanceFocus(binding.firstInput)) return
                    if (!validateAndAdvanceFocus(binding.thirdInput)) return
                }
                3 ->
                {
                    if (!validateAndAdvanceFocus(binding.firstInput)) return
                    if (!validateAndAdvanceFocus(binding.thirdInput)) return
                    if (!validateAndAdvanceFocus(binding.secondInput)) return
                }
                else -> return
            }
            // Reached only when every field has at least four characters that
            // StringUtils.isLongNumber accepts. validateAllPins then requires exactly four, so a
            // longer entry clears the form without a dialog.
            if(validateAllPins(true))
            {
                // Only old and new PIN are passed, because changePin reads the confirmation from
                // firstInput itself.
                changePin(binding.thirdInput.text.toString(), binding.secondInput.text.toString())
            }
            else clearPinFields()
        }
    }

    // Marks a complete, numeric PIN as valid and moves focus to the next field
    fun validateAndAdvanceFocus(editTextToValidate: TextInputEditText): Boolean
    {
        // Any length under four, empty included, removes the valid icon and stops the caller's
        // chain.
        if(editTextToValidate.length()<4)
        {
            editTextToValidate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            return false
        }
        // Text that StringUtils.isLongNumber rejects also stops the chain and moves no focus.
        if(!StringUtils.INSTANCE.isLongNumber(editTextToValidate.text.toString())) {return false}
        editTextToValidate.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.ic_pin_valid, 0)
        // Focus cycles old, new, confirm, old. Within a watcher chain each passing call moves it
        // again, so the last passing field decides where it ends. Example: with all three full and
        // index 3 edited, firstInput sends focus to thirdInput, thirdInput to secondInput, and
        // secondInput back to firstInput.
        if (editTextToValidate.id == binding.thirdInput.id) binding.secondInput.requestFocus()
        if (editTextToValidate.id == binding.secondInput.id) binding.firstInput.requestFocus()
        if (editTextToValidate.id == binding.firstInput.id) binding.thirdInput.requestFocus()
        return true
    }

    /**
     * Checks run in a fixed order: old and new length, then difference, then new and confirm
     * length, then match. Example: old 1234 and new 1234 fail at the difference check, and the
     * confirmation is never compared. Any length other than four fails with no dialog, and with
     * showErrorMessage false every failure returns without one.
     */
    fun validateAllPins(showErrorMessage: Boolean):Boolean
    {
        if(binding.thirdInput.length()!=4 || binding.secondInput.length()!=4) return false
        else if(!isNewPinDifferent())
        {
            if(showErrorMessage)
            DialogHelper.showOptionDialog(currentContext!!, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.new_pin_same_as_old), resources.getString(R.string.dialog_ok),
                false, null, false, false)
            return false
        }
        else if(binding.secondInput.length()!=4 || binding.firstInput.length()!= 4) return false
        else if(!isConfirmMatching())
        {
            if(showErrorMessage)
            {
                DialogHelper.showOptionDialog(
                    currentContext!!,
                    resources.getString(R.string.dialog_error_title),
                    resources.getString(R.string.pins_do_not_match),
                    resources.getString(R.string.dialog_ok),
                    false, null, false, false
                )
            }
            return false
        }
        else return true
    }

    /**
     * Checks old, new and confirmation in that order, each first for empty and then for fewer than
     * four characters. The first failure shows its dialog, clears only that field and focuses it,
     * so later fields keep their text. Longer or non-numeric input passes here.
     */
    fun validatePinInputs
                (oldPinInput: String, newPinInput: String, confirmPinInput: String): Boolean
    {
        if (oldPinInput.isEmpty())
        {
            DialogHelper.showOptionDialog(currentActivity as ChangePinCodeActivity, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.old_pin_empty), resources.getString(R.string.dialog_ok),
                false, null, false, false)
            binding.thirdInput.setText("")
            binding.thirdInput.isCursorVisible = true
            binding.thirdInput.requestFocus()
            return false
        }
        if (oldPinInput.length < 4)
        {
            DialogHelper.showOptionDialog(currentActivity as ChangePinCodeActivity, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.pin_too_short), resources.getString(R.string.dialog_ok),
                false, null, false, false)
            binding.thirdInput.setText("")
            binding.thirdInput.isCursorVisible = true
            binding.thirdInput.requestFocus()
            return false
        }
        if (newPinInput.isEmpty())
        {
            DialogHelper.showOptionDialog(currentActivity as ChangePinCodeActivity, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.new_pin_empty), resources.getString(R.string.dialog_ok),
                false, null, false, false)
            binding.secondInput.setText("")
            binding.secondInput.isCursorVisible = true
            binding.secondInput.requestFocus()
            return false
        }
        if (newPinInput.length < 4)
        {
            DialogHelper.showOptionDialog(currentActivity as ChangePinCodeActivity, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.pin_too_short), resources.getString(R.string.dialog_ok),
                false, null, false, false)
            binding.secondInput.setText("")
            binding.secondInput.isCursorVisible = true
            binding.secondInput.requestFocus()
            return false
        }
        if (confirmPinInput.isEmpty())
        {
            DialogHelper.showOptionDialog(currentActivity as ChangePinCodeActivity, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.confirm_pin_empty), resources.getString(R.string.dialog_ok),
                false, null, false, false)
            binding.firstInput.setText("")
            binding.firstInput.isCursorVisible = true
            binding.firstInput.requestFocus()
            return false
        }
        if (confirmPinInput.length < 4)
        {
            DialogHelper.showOptionDialog(
                currentActivity as ChangePinCodeActivity, resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.pin_too_short), resources.getString(R.string.dialog_ok),
                false, null, false, false
            )
            binding.firstInput.setText("")
            binding.firstInput.isCursorVisible = true
            binding.firstInput.requestFocus()
            return false
        }
        return true
    }

    /**
     * Plain string comparison of the confirmation with the new PIN. Callers check lengths before
     * calling it.
     */
    fun isConfirmMatching():Boolean
    {return binding.firstInput.text.toString() == binding.secondInput.text.toString()}

    /**
     * True when the old PIN and the new PIN text differ.
     */
    fun isNewPinDifferent():Boolean
    {return binding.thirdInput.text.toString() != binding.secondInput.text.toString()}

    /**
     * The && skips validateAllPins when validatePinInputs fails. validateAllPins runs with
     * showErrorMessage false, so it adds no dialog here, while on the watcher path
     * validateAllPins(true) has already run before this call.
     */
    fun changePin(oldPin:String, newPin: String)
    {
        if(validatePinInputs
                    (oldPin, newPin, binding.firstInput.text.toString()) && validateAllPins(false))
            viewModel.changePin(oldPin, newPin)
    }

    private fun onSubmitClicked(view: View)
    {
        // When the saved PIN equals the pin_change_blocked_value string, only the blocked dialog
        // is shown, with no validation and no change.
        if(PinStorage.getSavedPin(currentActivity) == resources.getString(R.string.pin_change_blocked_value))
        {
            DialogHelper.showOptionDialog(
                this,
                resources.getString(R.string.dialog_error_title),
                resources.getString(R.string.pin_change_blocked_message),
                resources.getString(R.string.dialog_ok),
                false, null, false, false
            )
        }
        else if(validatePinInputs(binding.thirdInput.text.toString(),
                binding.secondInput.text.toString(), binding.firstInput.text.toString()))
        {
            // On this path validateAllPins runs only inside changePin, with showErrorMessage
            // false.
            changePin(binding.thirdInput.text.toString(), binding.secondInput.text.toString())
        }
    }
}
