package app.ui.base

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

/**
 * Lifts [toolbar] above the list while the list is scrolled away from its top.
 */
class ToolbarScrollListener(
  private val toolbar: Toolbar,
  private val activity: Activity
) : RecyclerView.OnScrollListener() {

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    toolbar.elevation = if (recyclerView.canScrollVertically(-1)) 4 * activity.resources.displayMetrics.density else 0F
  }
}
