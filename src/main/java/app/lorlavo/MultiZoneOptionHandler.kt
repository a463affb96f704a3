package app.lorlavo

import androidx.appcompat.app.AlertDialog
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar
import zone.ZoneListAdapter
import zone.ZoneSelection

/**
 * A zone number that zones in several places share: the user picks the one meant, by its city
 * and state.
 */
object MultiZoneOptionHandler {

    fun handleMultiZoneOption(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        val zones = state.multiOptionZones ?: return@with
        val context = activity ?: return@with
        val selections = ArrayList(zones.map { ZoneSelection(it, false) })
        AlertDialog.Builder(context)
            .setAdapter(ZoneListAdapter(context, selections)) { _, which ->
                viewModel.submitResultZone(zones[which])
            }
            .show()
    }
}
