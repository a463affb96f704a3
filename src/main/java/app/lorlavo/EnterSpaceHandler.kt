package app.lorlavo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.space.SpacePicker
import io.parking.core.ui.widgets.picker.zone.ZonePicker

/**
 * The zone's spaces take the zone picker's place, a page at a time; picking one checks it.
 */
object EnterSpaceHandler {

    fun handleEnterSpace(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        // Changed from the duration scene, whose header has no pickers: back to the entry scene.
        if (view?.findViewById<SpacePicker>(R.id.spacePicker) == null) showEnterZoneView(state)
        view?.findViewById<ZonePicker>(R.id.zonePicker)?.visibility = View.GONE
        view?.findViewById<SpacePicker>(R.id.spacePicker)?.let { picker ->
            picker.visibility = View.VISIBLE
            picker.listener = spacePickerListener
            zoneSearch = picker
            picker.updateSpaces(state.spaces, state.newPageLoaded)
            // Scrolling to the last space loads the zone's next page of spaces.
            picker.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                clearOnScrollListeners()
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dx > 0 && !recyclerView.canScrollHorizontally(1)) viewModel.requestNextPage()
                    }
                })
            }
        }
    }
}
