/*
 * Keeps the full item list and the last query, and any change to either runs showItems, which
 * filters, hands the result to the adapter and tells the listener. The subclass decides what
 * matches in filterItems. setQuery, from ZoneSearchView, always animates, while setItems animates
 * only when asked.
 */
package picker

import adapter.BaseListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.passportparking.mobile.asburypark.R
import pickers.ZoneSearchView

/**
 * A titled row of pills. The items shown are those [filterItems] keeps for the current query; a
 * tapped pill goes to the [listener].
 */
abstract class SearchablePicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ZoneSearchView {

  var adapter: RecyclerView.Adapter<*>? = null
    set(value) {
      field = value
      (value as? BaseListAdapter<*, *>)?.itemClicks()?.subscribe {
        @Suppress("UNCHECKED_CAST")
        (listener as PickerEvents.AmountPickerListener<Any?>?)?.onItemSelected(it)
      }
    }

  var listener: PickerEvents.AmountPickerListener<*>? = null

  var filterText: String? = null

  var exactMatchOnly: Boolean = false

  private var items: List<*>? = null

  init {
    orientation = VERTICAL
    LayoutInflater.from(context).inflate(R.layout.view_searchable_picker, this, true)
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
      LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
  }

  fun setTitle(title: String?) {
    findViewById<TextView>(R.id.pickerTitle).text = title
  }

  abstract fun filterItems(items: List<*>?, text: String?): List<*>?

  fun setItems(items: List<*>?, animate: Boolean = false) {
    this.items = items
    showItems(animate)
  }

  override fun setQuery(query: String, exactMatch: Boolean) {
    filterText = query
    exactMatchOnly = exactMatch
    showItems(true)
  }

  private fun showItems(animate: Boolean) {
    // A null or empty query shows every item, and filterItems runs only for a non-empty query.
    // exactMatchOnly is not passed, but subclasses can read it.
    val shown = if (filterText.isNullOrEmpty()) items else filterItems(items, filterText)
    @Suppress("UNCHECKED_CAST")
    (adapter as? BaseListAdapter<Any?, *>)?.setItems(shown, animate)
    @Suppress("UNCHECKED_CAST")
    val listener = listener as PickerEvents.AmountPickerListener<Any?>?
    if (shown.isNullOrEmpty()) listener?.onEmpty()
    listener?.onItemBound(shown?.firstOrNull())
  }
}
