/*
 * Gives a right offset of paddingSize only to the item whose adapter position equals the state's
 * item count minus one. Every other item's offset is left unchanged.
 */
package list.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds right padding to the last item in the [RecyclerView].
 */
class LastItemPaddingDecoration(private val paddingSize: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.right = paddingSize
        }
    }
}
