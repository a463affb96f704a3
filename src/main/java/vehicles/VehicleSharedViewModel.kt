package vehicles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Event
import io.parking.core.data.vehicle.Vehicle

/**
 * The activity-wide view model the vehicle screens share: the vehicle the add-vehicle screen added.
 */
class VehicleSharedViewModel : ViewModel() {
    val addedVehicle = MutableLiveData<Event<Vehicle>>()
}
