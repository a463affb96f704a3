package app.targeted

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** Offers: its screen in its plainest form, a titled toolbar. */
class TargetedListController(args: Bundle?) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.targeted_list_title)
        setupToolbar(toolbar)
    }

    companion object {
        fun newInstance(replaceCurrent: Boolean, fromCheckoutCardList: Boolean, pausedActiveSessions: List<String>?): TargetedListController =
            TargetedListController(Bundle().apply {
                putBoolean("replaceCurrent", replaceCurrent)
                putBoolean("fromCheckoutCardList", fromCheckoutCardList)
                putStringArrayList("pausedActiveSessions", pausedActiveSessions?.let { ArrayList(it) })
            })
    }
}
