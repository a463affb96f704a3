package app.validation.dialog

import android.app.Activity
import app.ui.base.InputDialog
import com.passportparking.mobile.asburypark.R

/**
 * Asks for a validation code for an active session. Confirm hands the code to [listener], which
 * checks it and answers with [setLoading], [showCodeError] or [dismiss]; cancel closes the dialog.
 */
class ValidationCodeDialog(activity: Activity, private val listener: ValidationListener) :
    InputDialog(activity, R.layout.view_validation_code_dialog, R.id.validationCodeInput) {

    interface ValidationListener {
        fun onConfirm(code: String?)
        fun onCancel()
    }

    /** The code as entered. */
    val code: String?
        get() = text

    override fun onConfirm(text: String?) = listener.onConfirm(text)

    override fun onCancel() = listener.onCancel()

    fun showCodeError(message: String?) = showInputError(message)
}
