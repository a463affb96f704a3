/*
 * Wraps a ShortcutPicker inflated from its own layout and forwards the PickerEvents calls
 * (listener, items, duration) and the shortcuts straight to it, so this view keeps no picker state
 * of its own.
 */
package io.parking.core.ui.widgets.picker.shortcut

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.rate.Rate
import picker.PickerEvents

/** The v3 duration screen's shortcut row: a [ShortcutPicker] (id shortcutPicker) under a title. */
class V3ShortcutPicker(context: Context, attrs: AttributeSet?) : PickerEvents(context, attrs) {

  private val picker: ShortcutPicker

  init {
    LayoutInflater.from(context).inflate(R.layout.view_v3_shortcut_picker, this, true)
    // The layout must be inflated first, because findViewById only finds shortcutPicker once it is
    // attached to this view.
    picker = findViewById(R.id.shortcutPicker)
  }

  override var listener: AmountPickerListener<*>?
    get() = picker.listener
    set(value) {
      picker.listener = value
    }

  override fun setItems(items: List<*>) = picker.setItems(items)

  override fun setDuration(duration: Long) = picker.setDuration(duration)

  fun setShortcuts(shortcuts: List<Rate.Shortcut>?, isPaid: Boolean) = picker.setShortcuts(shortcuts, isPaid)
}
