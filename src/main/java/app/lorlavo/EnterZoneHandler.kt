package app.lorlavo

import android.widget.EditText
import android.widget.TextView
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.zone.ZonePicker

/**
 * The zone entry scene: the zone number typed into the entry field filters the zone picker, whose
 * pills list the nearby and recent zones of the state.
 */
object EnterZoneHandler {

    fun handleEnterZone(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        // The scene's views are new each time the scene is entered, so they are looked up again.
        val entry = view?.findViewById<EditText>(R.id.zoneText)
        if (entry != null && entry !== zoneTextView) {
            zoneTextView = entry
            entry.addTextChangedListener(textWatcher)
        }
        errorView = view?.findViewById<TextView>(R.id.errorTextView)
        view?.findViewById<ZonePicker>(R.id.zonePicker)?.let { picker ->
            picker.listener = zonePickerListener
            zoneSearch = picker
            picker.nearbyEnabled = state.nearbyZonesAvailable
            // Only setting recentZones rebuilds the pills, so the nearby zones go first.
            picker.nearbyZones = state.nearbyZones ?: listOf()
            picker.recentZones = state.recentZones ?: listOf()
        }
    }
}
