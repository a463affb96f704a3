package app.ui.email

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.passportparking.mobile.asburypark.R

/**
 * Asks for the email address receipts go to. Confirm hands the address to [listener], which saves
 * it and answers with [setLoading], [showError] or [dismiss]; cancel closes the dialog and tells
 * the listener no email was sent.
 */
class EmailDialog(private val activity: Activity, private val listener: Listener) {

    interface Listener {
        fun onEmailEntered(email: String?)
        fun onEmailNotSent()
    }

    private val content: View = activity.layoutInflater.inflate(R.layout.view_email_dialog, null)
    private val dialog: AlertDialog = AlertDialog.Builder(activity).setView(content).create()
    private val input: EditText = content.findViewById(R.id.emailInput)
    private val confirm: Button = content.findViewById(R.id.buttonConfirm)
    private val progressBar: ProgressBar = content.findViewById(R.id.progressBar)

    init {
        confirm.setOnClickListener { listener.onEmailEntered(input.text?.toString()) }
        content.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
            listener.onEmailNotSent()
        }
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /** While loading, the spinner takes the confirm button's place. */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        confirm.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    fun showError(message: String?) {
        input.error = message
    }
}
