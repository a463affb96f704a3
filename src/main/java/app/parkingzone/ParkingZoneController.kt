package app.parkingzone

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Vehicle: its screen in its plainest form, a titled toolbar. */
class ParkingZoneController(args: Bundle?) : PlainScreenController(args, R.string.parking_zone_title) {

    companion object {
        fun newInstance(cc: String?, state: String?, transactionId: Long, fillLpn: Boolean): ParkingZoneController =
            ParkingZoneController(Bundle().apply {
                putString("cc", cc)
                putString("state", state)
                putLong("transactionId", transactionId)
                putBoolean("fillLpn", fillLpn)
            })
    }
}
