package app.parkingzone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** Vehicle: its screen in its plainest form, a titled toolbar. */
class ParkingZoneController(args: Bundle?) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.parking_zone_title)
        setupToolbar(toolbar)
    }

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
