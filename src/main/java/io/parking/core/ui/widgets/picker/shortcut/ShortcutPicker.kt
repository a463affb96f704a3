package io.parking.core.ui.widgets.picker.shortcut

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.rate.Rate
import picker.PickerEvents
import wallet.WalletAccent

/**
 * A row of shortcut pills (e.g. "1 hr"). The pill whose duration is set, or that was tapped, is
 * shown in the accent colour; a tap goes to the listener.
 */
class ShortcutPicker(context: Context, attrs: AttributeSet?) : PickerEvents(context, attrs) {

  private var shortcuts: List<Rate.Shortcut> = listOf()
  private var selectedIndex = -1
  private var accentColor = WalletAccent.resolve(context, false)

  init {
    LayoutInflater.from(context).inflate(R.layout.view_shortcut_picker, this, true)
  }

  override fun setItems(items: List<*>) {
    shortcuts = items.filterIsInstance<Rate.Shortcut>()
    selectedIndex = -1
    val pills = findViewById<LinearLayout>(R.id.pills)
    pills.removeAllViews()
    shortcuts.forEachIndexed { index, shortcut ->
      val pill = LayoutInflater.from(context).inflate(R.layout.view_picker_pill, pills, false) as TextView
      pill.text = shortcut.label
      pill.setOnClickListener { onPillClick(index) }
      pills.addView(pill)
    }
    showSelection()
  }

  /** [isPaid] (a commercial zone) selects in the commercial accent. */
  fun setShortcuts(shortcuts: List<Rate.Shortcut>?, isPaid: Boolean) {
    accentColor = WalletAccent.resolve(context, isPaid)
    setItems(shortcuts ?: listOf<Rate.Shortcut>())
  }

  /** Selects the shortcut of this duration in minutes; none matches 0. */
  override fun setDuration(duration: Long) {
    setSelectedIndex(shortcuts.indexOfFirst { it.duration == duration })
  }

  fun setSelectedIndex(index: Int) {
    selectedIndex = index
    showSelection()
  }

  fun clearSelection() {
    setSelectedIndex(-1)
    listener?.onSelectionCleared()
  }

  private fun onPillClick(index: Int) {
    setSelectedIndex(index)
    @Suppress("UNCHECKED_CAST")
    (listener as PickerEvents.AmountPickerListener<Rate.Shortcut>?)?.onItemSelected(shortcuts[index])
  }

  private fun showSelection() {
    val pills = findViewById<LinearLayout>(R.id.pills)
    for (i in 0 until pills.childCount) {
      val pill = pills.getChildAt(i) as TextView
      val selected = i == selectedIndex
      pill.isSelected = selected
      ViewCompat.setBackgroundTintList(pill, if (selected) ColorStateList.valueOf(accentColor) else null)
    }
  }
}
