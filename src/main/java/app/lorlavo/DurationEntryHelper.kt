/*
 * Switches the create-session duration-entry area between its detail, refresh-prompt and
 * progress-bar panels, and wires the refresh button to fetch the rate again.
 */
package app.lorlavo

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.createsession.CreateSessionController
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.AlphaButton

/**
 * Hides the details but keeps their layout space, and shows the refresh prompt. A tap shows only
 * the spinner and resubmits the selected space when spaceRate is true, otherwise the selected
 * vehicle.
 */
fun CreateSessionController.showRateRefresh(spaceRate: Boolean) {
    setDurationEntryVisibility(View.INVISIBLE, View.VISIBLE, View.GONE)
    view?.findViewById<AlphaButton>(R.id.durationEntryRefreshButton)?.setOnClickListener {
        setDurationEntryVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE)
        if (spaceRate) {
            viewModel.submitSpace(viewModel.stateLiveData.value!!.selectedSpace!!)
        } else {
            viewModel.submitVehicle(viewModel.stateLiveData.value!!.selectedVehicle!!)
        }
    }
}

/**
 * Arguments go in the order detail, refresh, progress. A lookup is skipped when the view is gone
 * or lacks that id.
 */
fun CreateSessionController.setDurationEntryVisibility(detailVisibility: Int, refreshVisibility: Int, progressVisibility: Int) {
    view?.findViewById<ConstraintLayout>(R.id.durationEntryDetailContainer)?.visibility = detailVisibility
    view?.findViewById<ConstraintLayout>(R.id.durationEntryRefreshContainer)?.visibility = refreshVisibility
    view?.findViewById<ProgressBar>(R.id.durationEntryDetailProgressBar)?.visibility = progressVisibility
}
