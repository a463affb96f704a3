package app.lorlavo

import android.view.View
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.space.SpacePicker
import io.parking.core.ui.widgets.picker.zone.ZonePicker

/**
 * The zone's spaces take the zone picker's place; picking one checks it.
 */
object EnterSpaceHandler {

    fun handleEnterSpace(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        view?.findViewById<ZonePicker>(R.id.zonePicker)?.visibility = View.GONE
        view?.findViewById<SpacePicker>(R.id.spacePicker)?.let { picker ->
            picker.visibility = View.VISIBLE
            picker.listener = spacePickerListener
            zoneSearch = picker
            picker.updateSpaces(state.spaces, state.newPageLoaded)
        }
    }
}
