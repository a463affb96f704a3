package picker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A picker view of pills: it shows the items it is given, marks the one matching a duration, and
 * reports choices to its [listener].
 */
abstract class PickerEvents(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

  open var listener: AmountPickerListener<*>? = null

  abstract fun setItems(items: List<*>)

  abstract fun setDuration(duration: Long)

  interface AmountPickerListener<T> {
    fun onItemSelected(item: T)

    /** A list left empty, e.g. by a filter. */
    fun onEmpty() {}

    /** The item now shown first, or null. */
    fun onItemBound(item: T?) {}

    fun onSelectionCleared() {}
  }
}
