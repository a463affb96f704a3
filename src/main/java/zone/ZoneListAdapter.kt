/*
 * Supplies list rows for ZoneSelection items, each showing city, state and a tick or a plain
 * circle according to the selection flag. Rows are recycled: a view passed in is reused and a new
 * one is inflated only when none is given. So getView must rewrite every field, including the icon
 * and its tint. The adapter reads the list it was given directly, so changes to that list or its
 * flags appear only after notifyDataSetChanged is called.
 */
package zone

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.passportparking.mobile.asburypark.R

class ZoneListAdapter(private val context: Context, private val dataSource: ArrayList<ZoneSelection>) : BaseAdapter() {

    private fun inflateItemView(convertView: View?, parent: ViewGroup?): View {
        return convertView ?: inflater.inflate(R.layout.view_zone_multi_list_item, parent, false)
    }

    /**
     * Fetched from the context on each access rather than cached.
     */
    private val inflater get() = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = dataSource.size

    override fun getItem(position: Int): Any = dataSource[position]

    /**
     * Positions serve as ids, so an id follows the row's place in the list, not the zone.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView = inflateItemView(convertView, parent)
        val zoneSelection = getItem(position) as ZoneSelection
        itemView.findViewById<TextView>(R.id.cityName).text = zoneSelection.zone.location.city
        itemView.findViewById<TextView>(R.id.stateName).text = zoneSelection.zone.location.state
        itemView.findViewById<ImageView>(R.id.zoneSelectCheckBoxImage).apply {
            // Both branches set the drawable and the tint, because a recycled row may still show
            // the other state.
            if (!zoneSelection.selected) {
                setImageDrawable(ContextCompat.getDrawable(this@ZoneListAdapter.context, R.drawable.code_circle_filled))
                setColorFilter(
                    ContextCompat.getColor(this@ZoneListAdapter.context, R.color.unselectedRadioButton),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                setImageDrawable(ContextCompat.getDrawable(this@ZoneListAdapter.context, R.drawable.ic_check))
                setColorFilter(
                    ContextCompat.getColor(this@ZoneListAdapter.context, R.color.accent),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
        return itemView
    }
}
