package extensions

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * Helpers for the app bar of the active sessions page.
 */
object AppBarHelpers {

    fun setAppBarLiftable(appBarLayout: AppBarLayout, liftable: Boolean) {
        appBarLayout.setLiftable(liftable)
    }

    /** Lets the collapsing toolbar collapse on scroll, or pins it open. */
    fun setCollapsingEnabled(collapsingToolbarLayout: CollapsingToolbarLayout, enabled: Boolean) {
        val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = if (enabled) {
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        } else {
            0
        }
        collapsingToolbarLayout.layoutParams = params
    }
}
