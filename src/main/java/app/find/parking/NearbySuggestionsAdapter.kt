/*
 * Lists Mapbox search suggestions in a single row layout, labelling each by its formatted address
 * or, when that is absent, its name. A tapped suggestion is pushed to the inherited subject.
 * DiffUtil treats suggestions with the same id as one row and rebinds it when they are no longer
 * equal.
 */
package app.find.parking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.DiffHeaderAdapter
import com.passportparking.mobile.asburypark.R
import com.mapbox.search.result.SearchSuggestion

class NearbySuggestionsAdapter :
    DiffHeaderAdapter<SearchSuggestion, NearbySuggestionsAdapter.SuggestionViewHolder>(
        DIFF_CALLBACK
    ) {

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchSuggestion>() {
      override fun areItemsTheSame(oldItem: SearchSuggestion, newItem: SearchSuggestion): Boolean {
        return oldItem.id == newItem.id
      }

      override fun areContentsTheSame(
          oldItem: SearchSuggestion,
          newItem: SearchSuggestion
      ): Boolean {
        return oldItem == newItem
      }
    }
  }

  /**
   * Every position uses the same layout, so viewType is ignored.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val v = inflater.inflate(R.layout.view_nearby_suggestions_list_item, parent, false)

    return SuggestionViewHolder(v)
  }

  override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
    val item = getItem(position)

    val textAddressName = holder.view.findViewById<TextView>(R.id.textAddressName)

    textAddressName.text = getSuggestionLabel(item)

    // Each bind replaces the click listener, so a recycled view always reports the suggestion it
    // currently shows.
    holder.itemView.setOnClickListener {
      subject.onNext(item)
    }
  }

  private fun getSuggestionLabel(suggestion: SearchSuggestion): String {
    return suggestion.address?.format() ?: suggestion.name
  }

  class SuggestionViewHolder(val view: View) : RecyclerView.ViewHolder(view)

}
