package app.util

import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

fun createItemAnimator(): RecyclerView.ItemAnimator = SlideInUpAnimator().apply {
  // Tension 0.5 overshoots less than the interpolator's default of 2.
  setInterpolator(OvershootInterpolator(0.5F))
  setAddDuration(300L)
}
