package app.validation.dialog

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.passportparking.mobile.asburypark.R

/**
 * Asks for a validation code for an active session. Confirm hands the code to [listener], which
 * checks it and answers with [setLoading], [showCodeError] or [dismiss]; cancel closes the dialog.
 */
class ValidationCodeDialog(private val activity: Activity, private val listener: ValidationListener) {

    interface ValidationListener {
        fun onConfirm(code: String?)
        fun onCancel()
    }

    private val content: View = activity.layoutInflater.inflate(R.layout.view_validation_code_dialog, null)
    private val dialog: AlertDialog = AlertDialog.Builder(activity).setView(content).create()
    private val input: EditText = content.findViewById(R.id.validationCodeInput)
    private val confirm: Button = content.findViewById(R.id.buttonConfirm)
    private val progressBar: ProgressBar = content.findViewById(R.id.progressBar)

    /** The code as entered. */
    val code: String?
        get() = input.text?.toString()

    init {
        confirm.setOnClickListener { listener.onConfirm(code) }
        content.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
            listener.onCancel()
        }
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /** While loading, the spinner takes the confirm button's place. */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        confirm.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    fun showCodeError(message: String?) {
        input.error = message
    }
}
