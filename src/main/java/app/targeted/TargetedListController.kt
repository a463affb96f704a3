/*
 * Shows the offers list as a plain titled screen with a back arrow. newInstance is what stores the
 * screen's flags and the paused session ids in its arguments.
 */
package app.targeted

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Offers: its screen in its plainest form, a titled toolbar. */
class TargetedListController(args: Bundle?) : PlainScreenController(args, R.string.targeted_list_title) {

    companion object {
        /**
         * Packs the values into the args Bundle. The session list is copied into an ArrayList
         * because putStringArrayList needs one. A null list is stored as null.
         */
        fun newInstance(replaceCurrent: Boolean, fromCheckoutCardList: Boolean, pausedActiveSessions: List<String>?): TargetedListController =
            TargetedListController(Bundle().apply {
                putBoolean("replaceCurrent", replaceCurrent)
                putBoolean("fromCheckoutCardList", fromCheckoutCardList)
                putStringArrayList("pausedActiveSessions", pausedActiveSessions?.let { ArrayList(it) })
            })
    }
}
