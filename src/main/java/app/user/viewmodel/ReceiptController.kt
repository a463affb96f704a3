package app.user.viewmodel

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Receipt: its screen in its plainest form, a titled toolbar. */
class ReceiptController(args: Bundle?) : PlainScreenController(args, R.string.receipt_title) {

    companion object {
        fun newInstance(sessionId: Long): ReceiptController =
            ReceiptController(Bundle().apply {
                putLong("sessionId", sessionId)
            })
    }
}
