package adapter

import androidx.annotation.ColorRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.passportparking.mobile.asburypark.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A list adapter of [T] items that diffs each new list against the shown one and publishes the
 * [E] events its rows send through [clickSubject].
 */
abstract class BaseListAdapter<T, E> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: MutableList<T>? = null

    protected val clickSubject: PublishSubject<E> = PublishSubject.create()

    /** The background of the rows. */
    @ColorRes
    protected val backgroundColorRes: Int = R.color.pickerPill

    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean

    fun items(): MutableList<T>? = data

    fun isEmpty() = itemCount == 0

    fun itemClicks(): Observable<E> = clickSubject

    /** [animate] false redraws the rows without item animations. */
    fun setItems(items: List<T>?, animate: Boolean = true) {
        val old = data
        val new = items?.toMutableList()
        data = new
        if (!animate) return notifyDataSetChanged()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old?.size ?: 0
            override fun getNewListSize() = new?.size ?: 0
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                areItemsTheSame(old!![oldItemPosition], new!![newItemPosition])
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                areContentsTheSame(old!![oldItemPosition], new!![newItemPosition])
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount() = getItemCount(data)

    open fun getItemCount(data: MutableList<T>?) = data?.size ?: 0
}
