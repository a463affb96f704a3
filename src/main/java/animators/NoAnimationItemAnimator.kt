package animators

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Changes the list at once, without animating.
 */
class NoAnimationItemAnimator : DefaultItemAnimator() {
    init {
        addDuration = 0
        removeDuration = 0
        moveDuration = 0
        changeDuration = 0
    }
}
