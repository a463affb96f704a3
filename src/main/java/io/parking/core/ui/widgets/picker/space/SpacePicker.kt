/*
 * Lets the user pick a Space from a searchable list. Init puts a SpacePickerAdapter and a created
 * item animator on the recyclerView, and updateSpaces hands new lists to the base setItems.
 * filterItems keeps spaces whose number matches the query, either exactly or as a substring
 * depending on exactMatchOnly.
 */
package io.parking.core.ui.widgets.picker.space

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import animators.AnimatingItemAnimator
import animators.NoAnimationItemAnimator
import io.parking.core.data.space.Space
import picker.SearchablePicker
import app.util.createItemAnimator
import com.passportparking.mobile.asburypark.R
import spaces.SpacePickerAdapter

class SpacePicker(
  context: Context,
  attrs: AttributeSet
) : SearchablePicker(context, attrs) {
  /**
   * Only text with a non-whitespace character counts, so null, "" and "  " all mean no filter.
   */
  val hasFilter: Boolean
    get() = !filterText.isNullOrBlank()

  init {
    adapter = SpacePickerAdapter()
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = createItemAnimator()
  }

  override fun filterItems(items: List<*>?, text: String?): List<*>? {
    // Swap out the animating item animator once filtering starts
    if (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator is AnimatingItemAnimator) {
      findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = NoAnimationItemAnimator()
    }
    return items
      ?.filter {
        // Items are assumed to be Space; any other element type throws ClassCastException here.
        val space = it as Space
        // A null query drops every space rather than showing them all.
        if (text == null) {
          false
        } else if (exactMatchOnly) {
          space.number == text
        } else {
          // Case-sensitive substring match: query "12" keeps "12", "112" and "120".
          space.number.contains(text, ignoreCase = false)
        }
      }
  }

  fun updateSpaces(
    spaces: List<Space>?,
    animate: Boolean
  ) {
    setItems(spaces, animate)
  }
}
