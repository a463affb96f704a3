package app.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Shows the operator's disclaimer before going on to park; with none, goes on at once.
 */
object LocationSettingsPrompt {

  fun show(context: Context, prompt: String?, onContinue: () -> Unit) {
    if (prompt.isNullOrBlank()) {
      onContinue()
      return
    }
    AlertDialog.Builder(context)
        .setMessage(prompt)
        .setPositiveButton(android.R.string.ok) { _, _ -> onContinue() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
  }
}
