/*
 * Builds and shows the app's modal Material dialogs, styles their title and message text with
 * resource fonts and a dialog text color, and shows or hides the soft keyboard. Each dialog
 * builder passes its title and body through styleTitle and styleMessage and sets
 * setCancelable(false), so only a button closes it. The button handlers share one pattern:
 * optionally clear OTP state, history and the logged-in flag, start the supplied intent if there
 * is one, finish the calling activity when asked, then dismiss. It also reads locale-specific
 * dialog texts out of a JSON string and prepares a non-cancelable progress dialog.
 */
package util.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import eu.quamera.netsid.internal.ApplicationGlobals
import eu.quamera.netsid.internal.R
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import util.otp2.OtpSdk
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import util.settings.ContextInfoKey
import util.l4.HistoryManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import util.viewmodel.ResendOtpViewModel

object DialogHelper {

    /**
     * Log tag used by parseContextInfo; it is a var, so any caller can reassign it.
     */
    var TAG = DialogHelper::class.java.simpleName

    /**
     * Shows the keyboard only if the view actually took focus; when requestFocus returns false,
     * nothing happens.
     */
    fun showKeyboard(activity_context: Activity, view: View) {
        if(view.requestFocus()) {
            val inputMethodManager = activity_context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Does nothing when the activity has no focused view, because the window token to hide from
     * comes from that view.
     */
    fun hideKeyboard(activity_context: Activity) {
        if (null != activity_context.getCurrentFocus()) {
            val imm = activity_context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity_context.getCurrentFocus()?.getWindowToken(), 0)
        }
    }

    /**
     * Returns true only for the fixed codes listed in the when branch; every other value,
     * including 0 and negatives, gives false.
     */
    fun isKnownErrorCode(errorCode: Int): Boolean {
        when (errorCode) {
            31, 32, 39, 50, 60, 1007, 15, 16, 17, 18, 19, 20, 24, 25, 26, 27, 28 -> return true
        }
        return false
    }

    fun showDialogIfActive(context: Context, title: String, message: String, buttonTitle: String,
                           logout: Boolean, intent: Intent?, shouldFinish: Boolean, suppressCancelButton: Boolean) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        val activity = context as Activity
        // The dialog is skipped entirely while the activity is finishing.
        if (!activity.isFinishing) {
            showOptionDialog(context, title, message, buttonTitle, logout, intent, shouldFinish, suppressCancelButton)
        }
    }

    /**
     * Non-cancelable confirmation dialog with its own theme; Cancel dismisses it, while the
     * confirm button only triggers the view model.
     */
    fun showDeleteAccountDialog(context: Context, viewModelDeleteAccount: ResendOtpViewModel) {
        val builder = MaterialAlertDialogBuilder(context, R.style.DeleteAccountDialogTheme)
        builder.setCancelable(false)
        val title = context.getString(R.string.delete_account_title)
        val markupText = styleTitle(context, title)
        builder.setTitle(markupText)

        val description = context.getString(R.string.delete_account_message)
        val styledMessage = styleMessage(context, description, R.color.dialog_text)
        builder.setMessage(styledMessage)
        val deleteButton = context.getString(R.string.delete_account_confirm)
        // This handler calls deleteAccount and does not dismiss the dialog itself.
        builder.setPositiveButton(deleteButton) { dialog, which -> confirmDeleteAccount(viewModelDeleteAccount, dialog, which) }
        val cancelButton = context.getString(R.string.delete_account_cancel)
        builder.setNegativeButton(cancelButton) { dialog, which -> dismissDialogCancel(dialog, which) }
        builder.show()
    }
    /**
     * Has the click-listener signature so the lambda in showDeleteAccountDialog can forward to it.
     */
    fun confirmDeleteAccount(viewModel: ResendOtpViewModel, dialog: DialogInterface, which: Int) {
        viewModel.deleteAccount()
    }
    fun dismissDialogCancel(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * With logout true, the positive button runs startIntentAfterSetup, which clears OTP state and
     * history first, and a Cancel button is added unless suppressCancelButton is set. With logout
     * false, there is only the positive button, which runs startIntentAndDismiss, and
     * suppressCancelButton has no effect.
     */
    fun showOptionDialog(context: Context, title: String, description: String, dismissButtonTitle: String,
                         logout: Boolean, resultIntent: Intent?, shouldFinish: Boolean, suppressCancelButton: Boolean) {
        val builder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
        builder.setCancelable(false)
        val markupText = styleTitle(context, title)
        builder.setTitle(markupText)
        val styledMessage = styleMessage(context, description, R.color.dialog_text)
        builder.setMessage(styledMessage)

        if (logout) {
            builder.setPositiveButton(dismissButtonTitle,
                    { dialog, which -> startIntentAfterSetup(context, resultIntent, shouldFinish, dialog, which) })
            if (!suppressCancelButton) {
                builder.setNegativeButton(R.string.option_dialog_cancel) { dialog, which -> dismissDialog(dialog, which) }
            }
        } else {
            builder.setPositiveButton(dismissButtonTitle,
                    { dialog, which -> startIntentAndDismiss(resultIntent, context, shouldFinish, dialog, which) })
        }
        builder.show()
    }
    /**
     * Single-button alert whose button always runs logoutAndStart, so pressing it logs the user
     * out even when intent is null.
     */
    @SuppressLint("SuspiciousIndentation")
    fun showAlert(context: Context, title: String, message: String, dismissButtonTitle: String?, intent: Intent?, shouldFinish: Boolean) {

        val builder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
        builder.setCancelable(false)
        val markupText = styleTitle(context, title)
        builder.setTitle(markupText)
        val styledMessage = styleMessage(context, message, R.color.dialog_text)
        builder.setMessage(styledMessage)
        builder.setPositiveButton(dismissButtonTitle,
                { dialog, which -> logoutAndStart(context, intent, shouldFinish, dialog, which) })
        builder.show()
    }
    /**
     * Clears the logged-in flag, OTP state and history before any navigation, so the started
     * screen begins from a logged-out state. The activity is finished only when an intent was
     * started and the context is an Activity; with a null intent the dialog is simply dismissed.
     */
    fun logoutAndStart(context: Context, resultIntent: Intent?, shouldFinish: Boolean, dialog: DialogInterface, which: Int) {
        ApplicationGlobals.Companion.setLoggedIn(false)
        OtpSdk.clear()
        HistoryManager.clearHistory(context)
        if (resultIntent != null) {
            context.startActivity(resultIntent)
            if (shouldFinish && context is Activity) {
                context.finish()
            }
        }
        dialog.dismiss()
    }
    /**
     * Same navigation and finish rules as logoutAndStart, but leaves login, OTP and history state
     * untouched.
     */
    fun startIntentAndDismiss(resultIntent: Intent?, context: Context, shouldFinish: Boolean, dialog: DialogInterface, which: Int) {
        if (resultIntent != null) {
            context.startActivity(resultIntent)
            if (shouldFinish && context is Activity) {
                context.finish()
            }
        }
        dialog.dismiss()
    }
    /**
     * Clears OTP state and history but, unlike logoutAndStart, leaves the logged-in flag as it is.
     */
    fun startIntentAfterSetup(context: Context, resultIntent: Intent?, shouldFinish: Boolean, dialog: DialogInterface, which: Int) {
        OtpSdk.clear()
        HistoryManager.clearHistory(context)
        if (resultIntent != null) {
            context.startActivity(resultIntent)
            if (shouldFinish && context is Activity) {
                context.finish()
            }
        }
        dialog.dismiss()
    }
    /**
     * Handler for the Cancel button that showOptionDialog adds in logout mode.
     */
    fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Puts a message-font typeface span over the whole text, then a foreground color span taken
     * from colorId. The context must be non-null and the font must resolve, or the !! operators
     * throw NullPointerException. The INCLUSIVE_INCLUSIVE font span grows over text later inserted
     * at either end; the EXCLUSIVE_EXCLUSIVE color span does not.
     */
    fun styleMessage(context: Context?, message: String, colorId: Int): SpannableStringBuilder {
        val boldTypeface = ResourcesCompat.getFont(context!!, R.font.message_font)
        val str = SpannableString(message)
        str.setSpan(CustomTypefaceSpan("", boldTypeface!!), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val color = ContextCompat.getColor(context, colorId)
        val foregroundSpan = ForegroundColorSpan(color)
        val msg = SpannableStringBuilder(str)
        msg.setSpan(foregroundSpan, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return msg
    }

    /**
     * Same as styleMessage, but with the title font and the color fixed to dialog_text.
     */
    fun styleTitle(context: Context?, title: String): SpannableStringBuilder {
        val boldTypeface = ResourcesCompat.getFont(context!!, R.font.title_font)
        val str = SpannableString(title)
        str.setSpan(CustomTypefaceSpan("", boldTypeface!!), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val color = ContextCompat.getColor(context, R.color.dialog_text)
        val foregroundSpan = ForegroundColorSpan(color)
        val ttl = SpannableStringBuilder(str)
        ttl.setSpan(foregroundSpan, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ttl
    }

    /**
     * Computed on each read, so it follows the current default locale, e.g. en_US or nb_NO.
     */
    val localeString: String
        get() = Locale.getDefault().toString()


    /**
     * Returns three slots ordered title, short text, long text. Assignments happen only after all
     * three reads succeed, so every slot stays null when the JSON is empty, malformed or missing
     * any required key; getString then throws and the error is only logged.
     */
    fun parseContextInfo(context: Context, contextInfoString: String) :Array<String?> {
        val result = arrayOfNulls<String>(3)
        try {

            val jObject = JSONObject(contextInfoString)
            if (jObject.length() > 0) {
                Logger.INSTANCE.logTagged(TAG, localeString)
                // Exact match on language and country, ignoring case. Example: nb_NO reads the NO
                // keys, while en_GB, a bare nb or any other locale reads the EN keys.
                if (localeString.equals("nb_NO", ignoreCase = true)) {
                    val dialogLongText = jObject.getString(ContextInfoKey.CONTEXT_INFO_LONG_NO.key)
                    val dialogShortText = jObject.getString(ContextInfoKey.CONTEXT_INFO_SHORT_NO.key)
                    val dialogTitle = jObject.getString(ContextInfoKey.CONTEXT_INFO_HEADER_NO.key)
                    result[2] = dialogLongText
                    result[0] = dialogTitle
                    result[1] = dialogShortText
                } else {
                    val dialogLongText = jObject.getString(ContextInfoKey.CONTEXT_INFO_LONG_EN.key)
                    val dialogShortText = jObject.getString(ContextInfoKey.CONTEXT_INFO_SHORT_EN.key)
                    val dialogTitle = jObject.getString(ContextInfoKey.CONTEXT_INFO_HEADER_EN.key)
                    result[2] = dialogLongText
                    result[0] = dialogTitle
                    result[1] = dialogShortText
                }
            }
        } catch (e: NullPointerException) {
            Logger.INSTANCE.logTagged(TAG,
                    context.resources.getString(R.string.context_info_parse_error)
                            + ". Message: " + contextInfoString + ", JSONException: "
                            + e.message)
        } catch (e: JSONException) {
            Logger.INSTANCE.logTagged(TAG,
                    context.resources.getString(R.string.context_info_parse_error)
                            + ". Message: " + contextInfoString + ", JSONException: "
                            + e.message)
        }
        return result
    }

    /**
     * Returns only the part between the first and second '=': a=b=c gives b, key= gives an empty
     * string, and text without '=' comes back unchanged.
     */
    fun extractValueAfterEquals(input: String): String {
        // Split the input by '=' and check if there are at least two parts
        val array = input.split("=").toTypedArray()
        return if (array.size > 1) {
            array[1]
        } else {
            input
        }
    }

    /**
     * Returns a builder, not a shown dialog, so the caller must show it and later dismiss it; with
     * setCancelable(false) the back button will not close it. ctx must be non-null, since the !!
     * before inflating throws otherwise.
     */
    fun buildProgressDialog(ctx: FragmentActivity?): AlertDialog.Builder {
        val builder = AlertDialog.Builder(ctx)
        val progressView = LayoutInflater.from(ctx!!).inflate(R.layout.progress_dialog, null, false)
        builder.setCancelable(false)
        builder.setView(progressView)
        val progressBarText = progressView.findViewById<TextView>(R.id.progress_bar_text)
        progressBarText!!.setText(ctx.resources.getString(R.string.progress_text))
        return builder
    }
}
