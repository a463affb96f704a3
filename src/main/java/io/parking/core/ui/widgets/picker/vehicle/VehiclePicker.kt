/*
 * Lets the user pick a vehicle from a searchable list. updateVehicles wraps each Vehicle in a
 * VehicleWrapper and adds one empty wrapper after them. The adapter reports taps on the
 * new-vehicle entry back to this view, which passes them to the host's VehiclePickerListener as
 * onAddRequested. filterItems matches the query against license plates.
 */
package io.parking.core.ui.widgets.picker.vehicle

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import animators.AnimatingItemAnimator
import animators.NoAnimationItemAnimator
import io.parking.core.data.vehicle.Vehicle
import picker.PickerEvents
import picker.SearchablePicker
import app.util.createItemAnimator
import com.passportparking.mobile.asburypark.R
import app.vehicle.picker.VehiclePickerAdapter

class VehiclePicker(
  context: Context,
  attrs: AttributeSet
) : SearchablePicker(context, attrs), VehiclePickerAdapter.Listener {

  init {
    adapter = VehiclePickerAdapter(context)
    (adapter as VehiclePickerAdapter?)?.listener = this
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = createItemAnimator()
  }

  /**
   * Does nothing when no listener is set, but a listener of another type fails the cast.
   */
  override fun onNewVehicleClick() {
    (listener as VehiclePicker.VehiclePickerListener?)?.onAddRequested()
  }

  override fun filterItems(
    items: List<*>?,
    text: String?
  ): List<*>? {
    // Swap out the animating item animator once filtering starts
    if (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator is AnimatingItemAnimator) {
      findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = NoAnimationItemAnimator()
    }
    return items
      ?.filter {
        val wrapper = it as VehicleWrapper
        // Only an exact plate match counts, and exactMatchOnly is ignored. The trailing empty
        // wrapper has no plate, so it never survives a filter.
        text != null && wrapper.vehicle?.licensePlateNumber == text
      }
  }

  fun updateVehicles(
    vehicles: List<Vehicle>,
    animate: Boolean = false
  ) {
    // One entry per vehicle, followed by an entry without a vehicle
    val wrappers = mutableListOf<VehicleWrapper>().apply {
      addAll(vehicles.map { VehicleWrapper(it, it.id) })
      addAll(listOf(VehicleWrapper(null)))
    }
    setItems(wrappers, animate)
  }

  /**
   * id falls back to -1 for the empty wrapper, so VehicleWrapper(null) equals another
   * VehicleWrapper(null).
   */
  data class VehicleWrapper(
    val vehicle: Vehicle? = null,
    val id: Long = vehicle?.id ?: -1
  )

  /**
   * Host callbacks; onAddRequested fires when the empty entry is tapped.
   */
  interface VehiclePickerListener : PickerEvents.AmountPickerListener<VehicleWrapper> {
    fun onAddRequested()
  }
}
