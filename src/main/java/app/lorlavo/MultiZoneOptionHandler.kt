package app.lorlavo

import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import app.util.actionSheet
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar

/**
 * A zone number that several zones share: the user picks one of them from a list.
 */
object MultiZoneOptionHandler {

    fun handleMultiZoneOption(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        val zones = state.multiOptionZones ?: return@with
        val context = activity ?: return@with
        val labels = zones.map { "${it.number} ${it.name}" }
        actionSheet(context) {
            setData(labels)
            setOnSelectedHandler { label -> viewModel.submitResultZone(zones[labels.indexOf(label)]) }
            build().show()
        }
    }
}
