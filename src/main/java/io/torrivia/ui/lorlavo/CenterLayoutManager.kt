/*
 * A LinearLayoutManager whose smooth scrolls put the centre of the target item on the centre of
 * the RecyclerView instead of aligning an edge. Each scroll lasts at least 100 ms.
 */
package io.torrivia.ui.lorlavo

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.rate.RateLogger
import app.rate.ScrollSettings.SnapMode

class CenterLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout) {

    var snapMode: SnapMode = SnapMode.NONE

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Builds a new scroller on each call, and sets targetPosition before startSmoothScroll
        // hands the scroller over.
        val smoothScroller = CenterSmoothScroller(recyclerView.context).apply {
            targetPosition = position
        }
        startSmoothScroll(smoothScroller)
    }

    /**
     * It is an inner class so it can read the manager's current snapMode. NONE and LEFT both give
     * SNAP_TO_START.
     */
    inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        override fun getHorizontalSnapPreference(): Int {
            return when (snapMode) {
                SnapMode.NONE -> SNAP_TO_START
                SnapMode.RIGHT -> SNAP_TO_END
                SnapMode.LEFT -> SNAP_TO_START
            }
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            // For example, a short hop that the base class times at 40 ms becomes 100 ms, while a
            // 250 ms scroll is kept.
            val time = super.calculateTimeForScrolling(dx)
            // Impose shortest speed of 100 millis
            return maxOf(100, time)
        }

        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Returns the offset that moves the view's centre onto the box's centre. For a box of
            // 0..1000 (centre 500) and a view of 100..300 (centre 200), dt is 300. Integer
            // division truncates odd spans.
            val boxCenter = (boxEnd - boxStart) / 2 + boxStart
            val viewCenter = viewStart + (viewEnd - viewStart) / 2
            val dt = boxCenter - viewCenter

            RateLogger.logVerbose("CenterSmoothScroller scrolling to $dt")
            RateLogger.logVerbose("Box start $boxStart , end: $boxEnd, center: $boxCenter")
            RateLogger.logVerbose("View start $viewStart , end: $viewEnd")
            RateLogger.logVerbose("Snap Preference $snapPreference")

            return dt
        }
    }
}
