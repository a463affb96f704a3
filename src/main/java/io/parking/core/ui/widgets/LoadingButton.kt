/*
 * Stacks a plain Button and a centred spinner in a frame. setLoading swaps which one shows and
 * keeps the flag for isLoading. The label is read from the layout's android:text once, at
 * construction.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat

/**
 * A button that swaps its label for a spinner while loading. The label comes from the layout's
 * android:text or from [setButtonText]; clicks are taken from [button].
 */
class LoadingButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

  val button: Button? = Button(context)

  private val progressBar = ProgressBar(context)

  private var loading = false

  init {
    // Index 0 is android:text, the only attribute asked for; a missing text gives null.
    val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
    button?.text = a.getText(0)
    a.recycle()
    addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    progressBar.visibility = GONE
    addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
  }

  fun setLoading(loading: Boolean) {
    this.loading = loading
    // INVISIBLE rather than GONE keeps the button's height, so the frame doesn't shrink around the
    // spinner.
    button?.visibility = if (loading) INVISIBLE else VISIBLE
    progressBar.visibility = if (loading) VISIBLE else GONE
  }

  fun isLoading() = loading

  fun setButtonText(text: String?) {
    button?.text = text
  }

  fun setButtonColor(color: Int) {
    button?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(color)) }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    // Passed on to the inner button, which is the view that takes clicks.
    button?.isEnabled = enabled
  }
}
