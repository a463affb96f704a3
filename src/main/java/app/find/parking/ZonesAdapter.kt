/*
 * A RecyclerView adapter that diffs zone lists and binds each row from the adapter's location flag
 * and the context's locale at bind time. setLocationEnabled only changes that flag and notifies
 * nothing, so rows already on screen keep their old distance text until they are rebound.
 */
package app.find.parking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.DiffHeaderAdapter
import app.util.formatDistanceImperial
import app.util.formatDistanceMetric
import app.util.getLocale
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.zone.Zone
import java.util.Locale

/**
 * The nearby zones list. A row shows "<searchTitle> <number>", the zone's name and, while location
 * is enabled, its distance (imperial in the US, else metric). A tap publishes the zone in stream.
 */
class ZonesAdapter(private val searchTitle: String) :
    DiffHeaderAdapter<Zone, ZonesAdapter.ZoneViewHolder>(DIFF_CALLBACK) {

  companion object {
    /**
     * Rows are matched by zone id, so a zone whose other fields changed is updated in place rather
     * than removed and reinserted.
     */
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Zone>() {
      override fun areItemsTheSame(oldItem: Zone, newItem: Zone): Boolean {
        return oldItem.id == newItem.id
      }

      override fun areContentsTheSame(oldItem: Zone, newItem: Zone): Boolean {
        return oldItem == newItem
      }
    }
  }

  /**
   * Read only in onBindViewHolder. It starts false, so distances stay blank until it is enabled.
   */
  private var locationEnabled = false

  fun setLocationEnabled(enabled: Boolean) {
    locationEnabled = enabled
  }

  fun setZones(zones: List<Zone>) {
    submitList(zones)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return ZoneViewHolder(inflater.inflate(R.layout.view_nearby_zone_list_item, parent, false))
  }

  override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
    val zone = getItem(position)
    val context = holder.view.context
    holder.view.findViewById<TextView>(R.id.zoneTitleText).text = "$searchTitle ${zone.number}"
    holder.view.findViewById<TextView>(R.id.zoneNameText).text = zone.name
    // Only the country is compared: a US locale gets the imperial formatter, and any other
    // country, such as GB, gets the metric one.
    holder.view.findViewById<TextView>(R.id.zoneDistanceText).text = when {
      !locationEnabled -> ""
      getLocale(context).country == Locale.US.country -> formatDistanceImperial(zone.distance)
      else -> formatDistanceMetric(zone.distance)
    }
    // The listener is reset on every bind, so a recycled row publishes the zone it now shows.
    holder.itemView.setOnClickListener {
      subject.onNext(zone)
    }
  }

  class ZoneViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
