package io.parking.core.ui.scenes.pager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of carousels on the active sessions page; it sits in a scrolling app bar layout, so it
 * lets the page do the scrolling.
 */
class CarouselViewInScroll @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    init {
        isNestedScrollingEnabled = false
    }
}
