package app.ui.email

import android.app.Activity
import app.ui.base.InputDialog
import com.passportparking.mobile.asburypark.R

/**
 * Asks for the email address receipts go to. Confirm hands the address to [listener], which saves
 * it and answers with [setLoading], [showError] or [dismiss]; cancel closes the dialog and tells
 * the listener no email was sent.
 */
class EmailDialog(activity: Activity, private val listener: Listener) :
    InputDialog(activity, R.layout.view_email_dialog, R.id.emailInput) {

    interface Listener {
        fun onEmailEntered(email: String?)
        fun onEmailNotSent()
    }

    override fun onConfirm(text: String?) = listener.onEmailEntered(text)

    override fun onCancel() = listener.onEmailNotSent()

    fun showError(message: String?) = showInputError(message)
}
