package app.util

import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import ug.c_2

fun createItemAnimator(): RecyclerView.ItemAnimator = c_2().apply {
  // Tension 0.5 overshoots less than the interpolator's default of 2.
  s0(OvershootInterpolator(0.5F))
  v(300L)
}
