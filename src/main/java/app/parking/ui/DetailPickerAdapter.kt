/*
 * Shows picker rows in a RecyclerView, each with an icon, a title and a sub-detail, and reports
 * taps. Rows come from BaseListAdapter's items(). Each bound row publishes a PICKER Event carrying
 * the tapped Item on clickSubject. Listeners read the Item's ItemType to tell which choice was
 * made.
 */
package app.parking.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView


import com.passportparking.mobile.asburypark.R

import adapter.BaseListAdapter

class DetailPickerAdapter : BaseListAdapter<DetailPickerAdapter.Item, DetailPickerAdapter.Event>() {
    data class Item(
        val imageResource: Int,
        val title: String,
        val subDetail: String,
        val type: ItemType
    ) {
        enum class ItemType {
            ADD_TIME,
            SMS_ALERTS,
            SET_UP_RECEIPTS,
            EXPORT_RECEIPTS,
            STOP_PARKING
        }
    }
    data class Event(val type: EventType, val data: Any?) {
        enum class EventType {
            PICKER
        }
    }

    /**
     * Identity and content both use data-class equality. A row with any changed field therefore
     * counts as a different item, and areContentsTheSame only ever sees equal pairs.
     */
    override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
        return oldItem == newItem
    }

    /**
     * Every row uses the same layout, so viewType is ignored. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_details_picker_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull skips binding when items() is null or the position is out of range. The cast
        // assumes that onCreateViewHolder created every holder.
        items()?.getOrNull(position)?.let {
            (holder as ItemViewHolder).bind(it)
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Item) {
            itemView.findViewById<ImageView>(R.id.pickerItemImage)?.apply {
                setImageResource(item.imageResource)
            }

            itemView.findViewById<TextView>(R.id.pickerItemTitle)?.apply {
                text = item.title
            }

            // Unlike the image and title lookups, this lookup has no null check, so the layout
            // must contain pickerItemSubDetail.
            itemView.findViewById<TextView>(R.id.pickerItemSubDetail).text = item.subDetail

            // The listener is replaced on each bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener { onItemClick(item, it) }
        }

        private fun onItemClick(item: Item, view: View) {
            clickSubject.onNext(Event(Event.EventType.PICKER, item))
        }
    }
}
