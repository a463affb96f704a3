package app.lorlavo

import android.view.View
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel.ViewState
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.vehicle.VehiclePicker
import io.parking.core.ui.widgets.picker.zone.ZonePicker

/**
 * The user's vehicles take the zone picker's place; picking one fetches its rates.
 */
object EnterVehicleHandler {

    fun handleEnterVehicle(controller: CreateSessionController, state: ViewState) = with(controller) {
        view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
        // Changed from the duration scene, whose header has no pickers: back to the entry scene.
        if (view?.findViewById<VehiclePicker>(R.id.vehiclePicker) == null) showEnterZoneView(state)
        view?.findViewById<ZonePicker>(R.id.zonePicker)?.visibility = View.GONE
        view?.findViewById<VehiclePicker>(R.id.vehiclePicker)?.let { picker ->
            picker.visibility = View.VISIBLE
            picker.listener = vehiclePickerListener
            picker.updateVehicles(state.vehicles ?: listOf())
        }
    }

    /**
     * The picker's last pill has no vehicle (it adds one), so only a real vehicle is submitted.
     */
    fun selectVehicle(controller: CreateSessionController, vehicle: Vehicle?) {
        vehicle?.let { controller.viewModel.submitVehicle(it) }
    }
}
