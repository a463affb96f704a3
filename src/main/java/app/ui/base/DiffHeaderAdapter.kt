package app.ui.base

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A [RecyclerView.Adapter] that supports header items, diffing, and stream publishing.
 *
 * @param diffCallback A callback that determines what changes were made to the list.
 * @param headerOffset (Optional) The number of header items before the list items.
 */
abstract class DiffHeaderAdapter<T, VH : RecyclerView.ViewHolder?>(
  private val diffCallback: DiffUtil.ItemCallback<T>,
  private val headerOffset: Int = 0
): RecyclerView.Adapter<VH>() {

  /** The subject used to publish items in the stream. */
  protected val subject = PublishSubject.create<T>()

  /** An [Observable] stream of published items. */
  val stream: Observable<T> = subject

  /** The number of views in the list. */
  override fun getItemCount() = differ.currentList.size + headerOffset

  /** @returns the item at [position]. */
  fun getItem(position: Int): T = differ.currentList[position - headerOffset]

  // The class that handles diffing and updating the list.
  private val differ by lazy {
    // Created on first use. The callback shifts list positions by headerOffset so that list
    // changes land after the header rows.
    AsyncListDiffer(
      HeaderOffsetCallback(this@DiffHeaderAdapter, headerOffset),
      AsyncDifferConfig.Builder(diffCallback).build()
    )
  }

  /** Updates the list with new items, notifying the manager of the changes efficiently. */
  open fun submitList(list: List<T>) {
    // Diffing runs off the main thread. currentList, and with it getItemCount and getItem, changes
    // only when the result is dispatched. Resubmitting the same list instance is ignored.
    differ.submitList(list)
  }

  /** A wrapper ListUpdateCallback that factors the header offset when making changes. */
  private class HeaderOffsetCallback(
    private val adapter: RecyclerView.Adapter<*>,
    private val headerOffset: Int
  ): ListUpdateCallback {

    override fun onInserted(position: Int, count: Int) =
      adapter.notifyItemRangeInserted(toAdapterPosition(position), count)

    override fun onRemoved(position: Int, count: Int) =
      adapter.notifyItemRangeRemoved(toAdapterPosition(position), count)

    override fun onMoved(fromPosition: Int, toPosition: Int) =
      adapter.notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition))

    /**
     * Only the start is shifted. With two headers, list item 0 is adapter row 2. The count is a
     * range length, so it stays unchanged.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) =
      adapter.notifyItemRangeChanged(toAdapterPosition(position), count, payload)

    /** @returns [position] adjusted to factor in the header offset. */
    fun toAdapterPosition(position: Int) = position + headerOffset

  }

}
