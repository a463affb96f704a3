package app.lorlavo

import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.zone.ZonePicker

/**
 * The zone entry scene: the zone picker's pills list the nearby and recent zones of the state, and
 * the number typed into the entry field narrows them and goes to its typed-number pill.
 */
object EnterZoneHandler {

    fun handleEnterZone(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        view?.findViewById<ZonePicker>(R.id.zonePicker)?.let { picker ->
            picker.listener = zonePickerListener
            // Typing narrows the pills to the zones whose number holds the text.
            zoneSearch = picker
            picker.nearbyEnabled = state.nearbyZonesAvailable
            // Only setting recentZones rebuilds the pills, so the nearby zones go first.
            picker.nearbyZones = state.nearbyZones ?: listOf()
            picker.recentZones = state.recentZones ?: listOf()
        }
    }
}
