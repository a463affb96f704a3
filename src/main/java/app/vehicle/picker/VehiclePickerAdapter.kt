/*
 * RecyclerView adapter for the vehicle picker. A wrapper with a null vehicle stands for the "add
 * new vehicle" row, and any other wrapper is a vehicle row. Tapping a vehicle row pushes a fresh
 * wrapper into clickSubject, while tapping the new row calls listener. Diffing compares wrappers
 * by id.
 */
package app.vehicle.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.ui.widgets.picker.vehicle.VehiclePicker.VehicleWrapper

class VehiclePickerAdapter(private val context: Context): BaseListAdapter<VehicleWrapper, VehicleWrapper>() {

    /**
     * Receives only new-vehicle taps. While it is null, taps on that row do nothing.
     */
    var listener: Listener? = null

    companion object {
        const val NEW_ITEM_VIEW_TYPE = 1
    }

    inner class VehicleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bind. A click before the first bind throws UninitializedPropertyAccessException.
         */
        lateinit var vehicle: Vehicle

        init {
            itemView.setOnClickListener { onItemClick(itemView) }
        }

        private fun onItemClick(itemView: View) {
            clickSubject.onNext(VehicleWrapper(vehicle))
        }

        fun bind(item: VehicleWrapper) {
            // Vehicle rows require a non-null vehicle, which getItemViewType guarantees for view
            // type 0.
            vehicle = item.vehicle!!

            itemView.findViewById<TextView>(R.id.plateNumberText).text = vehicle.licensePlateNumber
            // Shows the nickname unless it is null or blank, and otherwise the jurisdiction name
            // and country code, such as "Ontario, CA".
            itemView.findViewById<TextView>(R.id.vehicleDetailsText).text =
                vehicle.nickname.takeUnless { it.isNullOrBlank() }
                    ?: "${vehicle.jurisdiction.name}, ${vehicle.jurisdiction.countryCode}"
        }
    }

    inner class NewVehicleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { onNewItemClick(itemView) }
        }

        private fun onNewItemClick(v: View) {
            listener?.onNewVehicleClick()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // View type 1 marks the new-vehicle row, and 0 marks a vehicle row.
        return if (items()!![position].vehicle == null) NEW_ITEM_VIEW_TYPE else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val items = items()
        // Returns without binding for the last position, so the new-vehicle row, with no bind
        // method, is never cast. Every earlier position is cast to VehicleItemHolder.
        if (items == null || i >= items.size - 1) return

        (holder as VehicleItemHolder).bind(items[i])
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                backgroundColorRes
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == NEW_ITEM_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_vehicle_picker_new_item, parent, false)
            return NewVehicleHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_vehicle_picker_item, parent, false)
            return VehicleItemHolder(view)
        }
    }

    /**
     * Items match, and count as unchanged, by id alone.
     */
    override fun areItemsTheSame(oldItem: VehicleWrapper, newItem: VehicleWrapper)
            = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: VehicleWrapper, newItem: VehicleWrapper)
            = oldItem.id == newItem.id

    /**
     * A null list counts as zero items.
     */
    override fun getItemCount(data: MutableList<VehicleWrapper>?): Int {
        return data?.size ?: 0
    }

    interface Listener {
        fun onNewVehicleClick()
    }
}
