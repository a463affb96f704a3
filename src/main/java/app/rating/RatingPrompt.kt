package app.rating

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.passportparking.mobile.asburypark.R

/**
 * Asks the user to rate the app: 0 rate it (opens the store listing), 1 send feedback, 2 no
 * thanks, 3 dismissed without a choice.
 */
object RatingPrompt {

    fun show(context: Context, marketUrl: String, onChoice: (Int) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.review_title)
            .setMessage(R.string.review_message)
            .setPositiveButton(R.string.review_yes) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)))
                onChoice(0)
            }
            .setNeutralButton(R.string.review_feedback) { _, _ -> onChoice(1) }
            .setNegativeButton(R.string.review_no) { _, _ -> onChoice(2) }
            .setOnCancelListener { onChoice(3) }
            .show()
    }
}
