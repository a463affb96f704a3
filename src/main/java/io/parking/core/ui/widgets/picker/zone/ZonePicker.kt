/*
 * Shows suggested zones as typed adapter rows: nearby zones, recent zones, a location-disabled
 * prompt, or a no-nearby placeholder. The nearbyEnabled, locationEnabled, recentZones and
 * locationPhrase setters push their value into the ZonePickerAdapter. Only recentZones also
 * rebuilds the list, so nearbyZones or the flags must be set before recentZones for a change to
 * show. filterItems narrows the rows by zone number, and location requests from the adapter are
 * forwarded to the host listener.
 */
package io.parking.core.ui.widgets.picker.zone

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import animators.AnimatingItemAnimator
import animators.NoAnimationItemAnimator
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.zone.Zone
import picker.PickerEvents
import picker.SearchablePicker
import app.preferences.Preferences
import app.util.createItemAnimator
import zones.ZonePickerAdapter

class ZonePicker(
  context: Context,
  attrs: AttributeSet
) : SearchablePicker(context, attrs), ZonePickerAdapter.Listener {

  /**
   * Changing this does not rebuild the list until recentZones is next assigned.
   */
  var nearbyEnabled: Boolean = true
    set(value) {
      field = value
      (adapter as ZonePickerAdapter?)?.setNearbyEnabled(value)
    }

  var locationEnabled: Boolean = true
    set(value) {
      field = value
      (adapter as ZonePickerAdapter?)?.setLocationEnabled(value)
    }

  var recentZones: List<Zone> = listOf()
    set(value) {
      field = value
      (adapter as ZonePickerAdapter?)?.setRecentZones(value)
      refreshItems()
    }

  /**
   * Has no setter, so changes appear only on the next refreshItems run.
   */
  var nearbyZones: List<Zone> = listOf()

  /**
   * The initial value from Preferences bypasses the setter; init hands it to the adapter. The true
   * defaults above are the adapter's own.
   */
  var locationPhrase: String = Preferences(context).locationPhrase()
    set(value) {
      field = value
      (adapter as ZonePickerAdapter?)?.setLocationPhrase(value)
    }

  init {
    adapter = ZonePickerAdapter()
    (adapter as ZonePickerAdapter?)?.setListener(this)
    (adapter as ZonePickerAdapter?)?.setLocationPhrase(locationPhrase)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = createItemAnimator()
  }

  private fun refreshItems() {
    // Nearby turned off with nothing to show gives one TYPE_NO_NEARBY row under the
    // suggested-zones title, which only this branch sets.
    if (!nearbyEnabled && nearbyZones.isEmpty() && recentZones.isEmpty()) {
      setTitle(context.getString(R.string.suggested_zones))
      setItems(
        listOf(
          ZonePickerAdapter.Item(
            ZonePickerAdapter.Type.TYPE_NO_NEARBY
          )
        )
      )
      return
    }

    val list = arrayListOf<ZonePickerAdapter.Item>()
    // When location is off, the location-disabled row stands in for nearby zones. Example:
    // nearbyEnabled true, locationEnabled false and two recent zones give [LOCATION_DISABLED,
    // RECENT, RECENT].
    if (nearbyEnabled && !locationEnabled) {
      list.add(
        0,
        ZonePickerAdapter.Item(
          ZonePickerAdapter.Type.TYPE_LOCATION_DISABLED
        )
      )
    } else {
      list += nearbyZones.map {
        ZonePickerAdapter.Item(
          ZonePickerAdapter.Type.TYPE_NEARBY,
          it
        )
      }
    }
    // Recent zones always come after the nearby section.
    list += recentZones.map { ZonePickerAdapter.Item(ZonePickerAdapter.Type.TYPE_RECENT, it) }

    setItems(list)
  }

  override fun onLocationRequested() {
    (listener as ZonePickerListener?)?.onLocationRequested()
  }

  fun setZoneEntryText(text: String?) {
    // A null text leaves the adapter's previous entry text in place.
    text ?: return
    (adapter as ZonePickerAdapter?)?.setZoneEntryText(text)
  }

  override fun filterItems(items: List<*>?, text: String?): List<*>? {
    // Swap out the animating item animator once filtering starts
    if (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator is AnimatingItemAnimator) {
      findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = NoAnimationItemAnimator()
    }
    return items
      ?.filter {
        // Rows without a zone, such as the prompt or placeholder rows, never match, so filtering
        // removes them.
        val item = it as ZonePickerAdapter.Item
        if (text == null) {
          false
        } else if (exactMatchOnly) {
          item.zone?.number == text
        } else {
          // Case-sensitive substring match on the zone number.
          item.zone?.number?.contains(text, ignoreCase = false)
            ?: false
        }
      }
  }

  /**
   * Host callbacks, including the adapter's request to enable location.
   */
  interface ZonePickerListener : PickerEvents.AmountPickerListener<ZonePickerAdapter.Item> {
    fun onLocationRequested()
  }
}
