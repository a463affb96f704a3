/*
 * Turns Item rows into pills whose text depends on the row type, and routes taps: the location row
 * calls the Listener, and every other row goes to clickSubject. locationPhrase and zoneEntryText
 * are read when a row is bound, so their setters redraw every row. The nearby, location and recent
 * flags are only stored here.
 */
package zones

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.zone.Zone

/**
 * Zone pills: nearby and recent zones by number, a row asking for location when it is off, and a
 * row for the typed zone number when nothing is nearby.
 */
class ZonePickerAdapter : BaseListAdapter<ZonePickerAdapter.Item, ZonePickerAdapter.Item>() {

  enum class Type { TYPE_NEARBY, TYPE_RECENT, TYPE_LOCATION_DISABLED, TYPE_NO_NEARBY }

  /** [text] is the typed zone number a TYPE_NO_NEARBY row was tapped with. */
  data class Item(val type: Type, val zone: Zone? = null, val text: String = "")

  interface Listener {
    fun onLocationRequested()
  }

  private var listener: Listener? = null
  private var nearbyEnabled = true
  private var locationEnabled = true
  private var recentZones: List<Zone> = listOf()
  private var locationPhrase = ""
  private var zoneEntryText = ""

  fun setListener(listener: Listener) {
    this.listener = listener
  }

  fun setNearbyEnabled(enabled: Boolean) {
    nearbyEnabled = enabled
  }

  fun setLocationEnabled(enabled: Boolean) {
    locationEnabled = enabled
  }

  fun setRecentZones(zones: List<Zone>) {
    recentZones = zones
  }

  fun setLocationPhrase(phrase: String) {
    locationPhrase = phrase
    notifyDataSetChanged()
  }

  fun setZoneEntryText(text: String) {
    zoneEntryText = text
    notifyDataSetChanged()
  }

  /**
   * Rows match by type plus zone id, so two zoneless rows of the same type count as the same row.
   */
  override fun areItemsTheSame(oldItem: Item, newItem: Item) =
    oldItem.type == newItem.type && oldItem.zone?.id == newItem.zone?.id

  override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    object : RecyclerView.ViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.view_picker_pill, parent, false)
    ) {}

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = items()!![position]
    val context = holder.itemView.context
    (holder.itemView as TextView).text = when (item.type) {
      Type.TYPE_NEARBY, Type.TYPE_RECENT -> item.zone?.number
      Type.TYPE_LOCATION_DISABLED -> context.getString(R.string.zone_picker_location_disabled, locationPhrase)
      // With no typed text the row shows the enter-number prompt. Otherwise it shows the phrase, a
      // space and the text, so a phrase "Zone" and the text "12" give "Zone 12".
      Type.TYPE_NO_NEARBY ->
        if (zoneEntryText.isEmpty()) context.getString(R.string.zone_picker_enter_number, locationPhrase)
        else "$locationPhrase $zoneEntryText"
    }
    // The click listener is set again on each bind, so it captures the item now at this position.
    holder.itemView.setOnClickListener { onItemClick(item) }
  }

  private fun onItemClick(item: Item) {
    when (item.type) {
      Type.TYPE_LOCATION_DISABLED -> listener?.onLocationRequested()
      // The tap sends the text typed at tap time, because setZoneEntryText updates only the
      // adapter field and not the stored items.
      Type.TYPE_NO_NEARBY -> clickSubject.onNext(item.copy(text = zoneEntryText))
      else -> clickSubject.onNext(item)
    }
  }
}
