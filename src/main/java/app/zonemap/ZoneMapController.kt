package app.zonemap

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Zone map: its screen in its plainest form, a titled toolbar. */
class ZoneMapController(args: Bundle?) : PlainScreenController(args, R.string.zone_map_title) {

    companion object {
        fun newInstance(zoneId: Long): ZoneMapController =
            ZoneMapController(Bundle().apply {
                putLong("zoneId", zoneId)
            })
    }
}
