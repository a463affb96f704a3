package app.ui.base

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.passportparking.mobile.asburypark.R

/**
 * A dialog asking for one text: confirm hands it to [onConfirm]; cancel closes the dialog and calls
 * [onCancel]. The layout holds the input, buttonConfirm, buttonCancel and progressBar.
 */
abstract class InputDialog(activity: Activity, @LayoutRes layout: Int, @IdRes inputId: Int) {

    private val content: View = activity.layoutInflater.inflate(layout, null)
    private val dialog: AlertDialog = AlertDialog.Builder(activity).setView(content).create()
    private val input: EditText = content.findViewById(inputId)
    private val confirm: Button = content.findViewById(R.id.buttonConfirm)
    private val progressBar: ProgressBar = content.findViewById(R.id.progressBar)

    /** The text as entered. */
    val text: String?
        get() = input.text?.toString()

    protected abstract fun onConfirm(text: String?)

    protected abstract fun onCancel()

    init {
        confirm.setOnClickListener { onConfirm(text) }
        content.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /** While loading, the spinner takes the confirm button's place. */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        confirm.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    /** Shows [message] on the input. */
    protected fun showInputError(message: String?) {
        input.error = message
    }
}
