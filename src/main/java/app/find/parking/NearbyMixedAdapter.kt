/*
 * Shows Mapbox history records under one header row, labelling each record by its formatted
 * address or else its name. A tapped record is pushed to the inherited subject. Position 0 is
 * always the header and every other position an item. DiffUtil matches records by id and rebinds a
 * row when the records are no longer equal.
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
import com.mapbox.search.record.HistoryRecord

class NearbyMixedAdapter(private val headerText: String) :
    DiffHeaderAdapter<HistoryRecord, RecyclerView.ViewHolder>(DIFF_CALLBACK, 1) {

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<HistoryRecord>() {
      // A record whose id is unchanged but whose contents differ is rebound in place rather than
      // removed and re-added.
      override fun areItemsTheSame(oldItem: HistoryRecord, newItem: HistoryRecord): Boolean {
        return oldItem.id == newItem.id
      }

      override fun areContentsTheSame(
          oldItem: HistoryRecord,
          newItem: HistoryRecord
      ): Boolean {
        return oldItem == newItem
      }
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Type 0 is the header and type 1 an item; onCreateViewHolder handles only these two values.
    return when (position) {
      0 -> {
        0
      }
      else -> {
        1
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val v = when (viewType) {
      0 -> {

        inflater.inflate(R.layout.view_nearby_suggestions_list_header, parent, false)
            .let {
              HeaderViewHolder(it)
            }
      }
      1 -> {
        inflater.inflate(R.layout.view_nearby_suggestions_list_item, parent, false)
            .let {
              ItemViewHolder(it)
            }
      }
      else -> {
        throw IndexOutOfBoundsException("Invalid View Type: $viewType")
      }
    }

    return v
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    // Header and item rows are told apart by holder class, so the header text and the record
    // binding never mix.
    if (holder is ItemViewHolder) {
      val item = getItem(position)

      val textAddressName = holder.view.findViewById<TextView>(R.id.textAddressName)

      textAddressName.text = getRecordLabel(item)

      // The listener is replaced on every bind, so a recycled view reports the record it now shows
      // rather than an earlier one.
      holder.itemView.setOnClickListener {
        subject.onNext(item)
      }
    } else if (holder is HeaderViewHolder) {
      holder.view.findViewById<TextView>(R.id.nearbySuggestionsLabel).apply {
        text = headerText
      }
    }
  }

  private fun getRecordLabel(record: HistoryRecord): String {
    // A record with no address falls back to its name, e.g. a null address and the name "Home"
    // give "Home".
    return record.address?.format() ?: record.name
  }

  class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)

  class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view)


}
