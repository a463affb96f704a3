package app.rate

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.util.formatDuration
import com.passportparking.mobile.asburypark.R
import io.torrivia.ui.lorlavo.CenterLayoutManager

/**
 * The rate wheel: the rate's increments side by side, scrolled so the chosen one sits in the
 * centre. The increment left in the centre when the scroll stops is reported to the listener.
 */
class ScrollSettings(context: Context) : RecyclerView(context) {

    enum class SnapMode { NONE, LEFT, RIGHT }

    interface Listener {
        fun onReady()
        fun onShortcutSelected(shortcut: PickerRate.Shortcut)
        fun onMaxReached(increment: Increment)
        fun onMinReached(increment: Increment)
        fun onIncrementSelected(increment: Increment)

        /** The user started dragging the wheel. */
        fun onInteraction() {}
    }

    var increments: List<Increment> = emptyList()
        private set

    private var listener: Listener? = null

    private val snapHelper = LinearSnapHelper()

    init {
        layoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = IncrementAdapter()
        clipToPadding = false
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_DRAGGING) listener?.onInteraction()
                if (newState == SCROLL_STATE_IDLE) onScrollIdle()
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Lets the first and last increments reach the centre.
        val side = ((w - resources.getDimensionPixelSize(R.dimen.rateIncrementWidth)) / 2).coerceAtLeast(0)
        setPadding(side, 0, side, 0)
    }

    fun setLogLevel(level: LogLevel) = RateLogger.setLevel(level)

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setRateState(state: RateState) {
        increments = RatePipeline.buildIncrements(state.rate)
        adapter?.notifyDataSetChanged()
        state.selectedDuration?.let { scrollToDuration(it) }
        listener?.onReady()
    }

    fun animateIn() {
        alpha = 0f
        animate().alpha(1f).start()
    }

    fun scrollToIndex(index: Int) {
        smoothScrollToPosition(index)
    }

    /** Scrolls to the increment ending [duration] minutes in, if there is one. */
    fun scrollToDuration(duration: Long) {
        val index = increments.indexOfFirst { it.totalDuration == duration }
        if (index >= 0) scrollToIndex(index)
    }

    fun selectShortcut(shortcut: PickerRate.Shortcut) {
        val index = increments.indexOfFirst { it.shortcuts.contains(shortcut) }
        if (index >= 0) scrollToIndex(index)
    }

    /**
     * Back to the first increment that can be bought. Before the wheel is laid out no scroll runs
     * to its end, so it is jumped to and reported as selected at once.
     */
    fun resetSelection(animate: Boolean) {
        val index = increments.minIndex()
        if (index < 0) return
        if (animate && isLaidOut) return scrollToIndex(index)
        scrollToPosition(index)
        select(increments[index])
    }

    private fun onScrollIdle() {
        val centre = snapHelper.findSnapView(layoutManager) ?: return
        val index = getChildAdapterPosition(centre)
        val increment = increments.getOrNull(index) ?: return
        val maxIndex = increments.maxIndex()
        when {
            maxIndex >= 0 && index > maxIndex -> listener?.onMaxReached(increment)
            index < increments.minIndex() -> listener?.onMinReached(increment)
            else -> select(increment)
        }
    }

    private fun select(increment: Increment) {
        listener?.onIncrementSelected(increment)
        increment.shortcuts.firstOrNull()?.let { listener?.onShortcutSelected(it) }
    }

    private inner class IncrementAdapter : Adapter<ViewHolder>() {
        override fun getItemCount() = increments.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_rate_increment, parent, false)
            ) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val increment = increments[position]
            (holder.itemView as TextView).text = formatDuration(increment.totalDuration, context, false)
            holder.itemView.setOnClickListener { scrollToIndex(position) }
        }
    }
}
