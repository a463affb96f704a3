/*
 * Builds a RecyclerView item animator whose added items overshoot slightly over 300 ms.
 */
package app.util

import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import animators.AnimatingItemAnimator

fun createItemAnimator(): RecyclerView.ItemAnimator = AnimatingItemAnimator(OvershootInterpolator(0.5F)).apply {
  addDuration = 300L
}
