/*
 * Shows one zone's details in a bottom sheet. The arguments carry the zone id and the button
 * label. The zone is observed from the repository, and each emission with data rebinds the toolbar
 * title and the info text. The button only dismisses the sheet.
 */
package app.zoneinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Resource
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneRepository
import javax.inject.Inject

/**
 * A zone's information: its name and number, the operator's notes and phone; the button (labelled
 * with the start-session text) goes back to parking there.
 */
class ZoneInfoController(args: Bundle) : BaseBottomSheetFragment(args) {

    companion object {
        /**
         * These keys must match the ones read in onViewCreated, "zoneId" and "startSessionText".
         */
        fun newInstance(zoneId: Long, startSessionText: String) = ZoneInfoController(Bundle().apply {
            putLong("zoneId", zoneId)
            putString("startSessionText", startSessionText)
        })
    }

    @Inject
    lateinit var zoneRepository: ZoneRepository

    override fun screenName() = "zone_info"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_zone_info, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar))
        view.findViewById<Button>(R.id.parkButton).apply {
            text = args.getString("startSessionText")
            setOnClickListener { dismiss() }
        }
        // Loading or error emissions without data leave the view as it is, and each later emission
        // with data rebinds it.
        zoneRepository.getZoneById(args.getLong("zoneId")).observe(this, Observer<Resource<Zone>> { resource ->
            resource.data?.let { zone -> bindZone(view, zone) }
        })
    }

    private fun bindZone(view: View, zone: Zone) {
        view.findViewById<Toolbar>(R.id.toolbar).title = "${zone.number} ${zone.name}"
        // Null or blank parts are dropped, so a zone with only a phone number shows just that
        // line.
        view.findViewById<TextView>(R.id.info_card_body).text =
            listOfNotNull(zone.info, zone.operatorName, zone.phoneNumber).filter { it.isNotBlank() }.joinToString("\n")
    }
}
