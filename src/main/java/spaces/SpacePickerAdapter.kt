/*
 * Shows spaces as pills labelled with the space number. BaseListAdapter holds the list and diffs
 * it with the two comparisons below, and a tap pushes the space into clickSubject.
 */
package spaces

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.space.Space

/** Space pills by number; a tap sends the space. */
class SpacePickerAdapter : BaseListAdapter<Space, Space>() {

  /**
   * The same id means the same row even if other fields changed, and areContentsTheSame then
   * decides whether the row is rebound.
   */
  override fun areItemsTheSame(oldItem: Space, newItem: Space) = oldItem.id == newItem.id

  override fun areContentsTheSame(oldItem: Space, newItem: Space) = oldItem == newItem

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    object : RecyclerView.ViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.view_picker_pill, parent, false)
    ) {}

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val space = items()!![position]
    (holder.itemView as TextView).text = space.number
    holder.itemView.setOnClickListener { clickSubject.onNext(space) }
  }
}
