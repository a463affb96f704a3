/*
 * A recycler adapter that shows one legend row per pin: a name, an optional icon and an optional
 * tint. setPins replaces the whole list and redraws every row. Binding picks the name whose
 * language matches the current language tag, and falls back to the entry whose language is
 * "default".
 */
package legend

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.StreamAdapter
import app.util.languageTag
import com.passportparking.mobile.asburypark.R
import logging.Log

class MapLegendPinAdapter : StreamAdapter<MapLegendPin>() {
    /**
     * Empty until setPins is called, so the legend starts with no rows.
     */
    private var pins: List<MapLegendPin> = listOf()

    inner class PinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pin: MapLegendPin) {
            // Any failure while binding, such as a color that parseColor rejects, is logged and
            // leaves the row partly filled.
            try {
                val locale = languageTag
                val localPin = pin.names.firstOrNull {
                    it.language == locale
                }
                // An empty localized message counts as missing, just like an absent one.
                var text: CharSequence? = localPin?.message

                // Fall back to the default name when no localized one is present
                if (text.isNullOrEmpty()) {
                    val defaultPin = pin.names.firstOrNull {
                        it.language == "default"
                    }
                    text = defaultPin?.message
                }
                itemView.findViewById<TextView>(R.id.legendPinName).text = text

                // A pin with no icon id keeps whatever icon the layout or a recycled row already
                // showed.
                pin.iconResourceId?.let { resId ->
                    itemView.findViewById<ImageView>(R.id.legendPinIcon).setImageResource(
                        resId
                    )
                }

                if (pin.color.isNotEmpty()) {
                    // The color is stored without a leading "#", so "FF0000" becomes "#FF0000".
                    val pinColor = Color.parseColor("#${pin.color}")
                    itemView.findViewById<ImageView>(R.id.legendPinIcon).setColorFilter(pinColor)
                }
            } catch (e: Exception) {
                Log.d(e)
            }
        }
    }

    override fun getItemCount() = pins.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinViewHolder {
        val pinView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_map_legend_pin, parent, false)
        return PinViewHolder(pinView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // When the list is empty, binding is skipped.
        if (pins.isNotEmpty()) {
            (holder as PinViewHolder).bind(pins[position])
        }
    }

    fun setPins(pins: List<MapLegendPin>) {
        this.pins = pins
        notifyDataSetChanged()
    }
}
