package vehicles

import androidx.lifecycle.ViewModel

/**
 * The activity-wide view model the vehicle screens share.
 */
class VehicleSharedViewModel : ViewModel()
