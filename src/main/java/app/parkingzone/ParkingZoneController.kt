/*
 * Builds the add-vehicle screen from its arguments. The zone's cc and state choose the preset
 * jurisdiction once the country list arrives. The save button reads the plate, and the spinner's
 * position is mapped back through codes. The saved vehicle reaches the earlier screen through a
 * view model scoped to the activity, and then this screen dismisses itself.
 */
package app.parkingzone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.base.PlainScreenController
import app.ui.notification.NotificationConfig
import app.util.Event
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.jurisdiction.JurisdictionRepository
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.vehicle.VehicleRepository
import javax.inject.Inject
import vehicles.VehicleSharedViewModel

/**
 * Adds a vehicle: its plate and jurisdiction (preset from the zone's `cc` and `state`, the choices
 * the server's jurisdictions). Saving adds it on the server and goes back with it; a refused plate
 * shows the server's message.
 */
class ParkingZoneController(args: Bundle?) : PlainScreenController(args, R.string.parking_zone_title) {

    @Inject
    lateinit var vehicleRepository: VehicleRepository

    @Inject
    lateinit var jurisdictionRepository: JurisdictionRepository

    /** The jurisdiction codes ("US", "US-NJ") the spinner's names stand for, in its order. */
    private var codes: List<String> = listOf()

    companion object {
        // cc and state are read back in onViewCreated to build the preset jurisdiction code.
        fun newInstance(cc: String?, state: String?, transactionId: Long, fillLpn: Boolean): ParkingZoneController =
            ParkingZoneController(Bundle().apply {
                putString("cc", cc)
                putString("state", state)
                putLong("transactionId", transactionId)
                putBoolean("fillLpn", fillLpn)
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_parking_zone, container, false)

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val spinner = view.findViewById<Spinner>(R.id.jurisdictionSpinner)
        // Each emission rebuilds the list, with each country followed by its subdivisions, e.g.
        // US, US-NJ, US-NY. codes and the spinner's names are kept in one order, so a spinner
        // position is also an index into codes.
        jurisdictionRepository.loadCountries().observe(this) { resource ->
            val choices = resource.data.orEmpty().flatMap { country ->
                listOf(country.code to country.name) + country.subdivisions.orEmpty().map { it.code to it.name }
            }
            codes = choices.map { it.first }
            spinner.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, choices.map { it.second })
            // With cc "US" and state "NJ" the preset is "US-NJ"; with state null it is "US". A
            // preset that is not in codes leaves the new adapter's selection as it is.
            val preset = listOfNotNull(args.getString("cc"), args.getString("state")).joinToString("-")
            codes.indexOf(preset).takeIf { it >= 0 }?.let { spinner.setSelection(it) }
        }
        view.findViewById<Button>(R.id.saveButton).setOnClickListener {
            val plate = view.findViewById<EditText>(R.id.licensePlateEditText).text.toString()
            // getOrNull covers a spinner with nothing selected, or a list that has not loaded yet.
            // The plate is then sent with an empty jurisdiction.
            val jurisdiction = codes.getOrNull(spinner.selectedItemPosition) ?: ""
            // Each tap starts its own request with its own observer, tied to this controller's
            // lifecycle.
            vehicleRepository.addNew(jurisdiction, plate, null).observe(this) { onSaved(it) }
        }
    }

    private fun onSaved(resource: Resource<Vehicle>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // The view model is scoped to the host activity, which must be a FragmentActivity,
                // so the opening screen reads the same addedVehicle. The Event lets it act on the
                // vehicle once. A success is expected to carry data.
                ViewModelProvider(activity as FragmentActivity).get(VehicleSharedViewModel::class.java)
                    .addedVehicle.value = Event(resource.data!!)
                dismiss()
            }
            Status.ERROR -> showNotifications(NotificationConfig.error(resource.message ?: getString(R.string.error_server)))
            // Loading results are ignored, and the observer keeps waiting for success or error.
            Status.LOADING -> {}
        }
    }
}
