/*
 * Builds a banner from a NotificationConfig through create, which inflates the config's layout,
 * applies its background, message colour, icon and click handler, and schedules its own dismiss
 * after config.lifetime. dismiss removes the view from its parent and runs onFinished, clearing it
 * first so the timer and a manual dismiss together still call it once. prepareForDisplay gives
 * full-width, top-gravity FrameLayout params.
 */
package app.ui.notification

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.passportparking.mobile.asburypark.R

/**
 * A banner showing one [NotificationConfig]. It removes itself after the config's lifetime or
 * when dismissed, then calls its onFinished once.
 */
class NotificationView(context: Context) : FrameLayout(context) {

  /**
   * Copied from config.tag in create and readable from outside, but only settable here.
   */
  var notificationTag: String? = null
    private set

  private var onFinished: (() -> Unit)? = null

  fun dismiss() {
    // A null callback means dismiss already ran, or the view was built without create, so the call
    // does nothing.
    val finished = onFinished ?: return
    onFinished = null
    (parent as? ViewGroup)?.removeView(this)
    finished()
  }

  companion object {
    fun create(activity: Activity, config: NotificationConfig, onFinished: () -> Unit): NotificationView =
      NotificationView(activity).apply {
        notificationTag = config.tag
        this.onFinished = onFinished
        LayoutInflater.from(activity).inflate(config.layout, this, true)
        config.bgRes?.let { setBackgroundResource(it) }
        // Safe calls let layouts without a message or icon view skip those steps.
        findViewById<TextView>(R.id.notificationMessage)?.apply {
          text = config.message
          setTextColor(ContextCompat.getColor(activity, config.textColor))
        }
        findViewById<ImageView>(R.id.notificationIcon)?.apply {
          config.iconRes?.let { setImageResource(it) }
          setColorFilter(ContextCompat.getColor(activity, config.iconColor))
        }
        config.onClick?.let { onClick -> setOnClickListener { onClick(this) } }
        // postDelayed takes milliseconds, so lifetime is read as milliseconds.
        postDelayed({ dismiss() }, config.lifetime)
      }
  }
}

/**
 * Lays the banner across the top of the activity's content.
 */
fun NotificationView.prepareForDisplay() {
  layoutParams = FrameLayout.LayoutParams(
    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
  )
}
