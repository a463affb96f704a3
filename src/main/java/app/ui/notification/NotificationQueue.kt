/*
 * Shows notifications one at a time over an activity's content view. Callers enqueue
 * configurations, then call startIfIdle. A configuration is dropped if an equal one was accepted
 * within minimumInterval. Each NotificationView gets showNext as its callback, so display moves
 * down the queue until it is empty, with onStart and onEnd around that run.
 */
package app.ui.notification

import android.app.Activity
import android.view.ViewGroup
import java.util.LinkedList
import java.util.Queue

/**
 * Displays notifications in a [NotificationView] sequentially.
 */
class NotificationQueue(
  private val activity: Activity,
  private val onStart: (() -> Unit)? = null,
  private val onEnd: (() -> Unit)? = null,
  private val minimumInterval: Long = 2000
) {

  private var current: NotificationView? = null

  private val queue: Queue<NotificationConfig> = LinkedList()

  /** Hashcodes of enqueued configurations mapped to the time they were last accepted. */
  private val lastShown: MutableMap<String, Long> = mutableMapOf()

  fun clear() {
    queue.clear()
    current?.dismiss()
    current = null
    onEnd?.invoke()
  }

  fun dismissByTag(tag: String?) {

    if (tag != null) {

      queue.removeAll { it.tag == tag }

      if (current?.notificationTag == tag) current?.dismiss()

    }

    else current?.dismiss()

  }

  /**
   * Enqueues each configuration in [items].
   *
   * Prevents the same notification from being enqueued two or more times
   * within [minimumInterval] milliseconds.
   */
  fun enqueue(vararg items: NotificationConfig): NotificationQueue {

    val now = System.currentTimeMillis()

    queue.addAll(

      items.filter {

        // The key comes from hashCode, which covers only message and layout, so configurations
        // that differ only in style or tag share a key.
        val id = it.hashCode().toString()
        val ts = lastShown[id]

        // With the 2000 ms default, a match accepted at t=1000 is rejected at t=2500 (gap 1500)
        // and accepted at t=3500 (gap 2500). A rejection leaves the timestamp unchanged.
        if (ts == null || now - ts > minimumInterval) {
          lastShown[id] = now
          true
        }

        else false

      }

    )

    return this

  }

  fun startIfIdle() {
    if (queue.isNotEmpty() && current == null) {
      onStart?.invoke()
      showNext()
    }
  }

  /**
   * An empty queue ends the run, and clearing current lets a later startIfIdle begin again.
   */
  private fun showNext() {

    if (queue.peek() == null) {
      current = null
      onEnd?.invoke()
    }

    else queue.poll()?.let { showNotification(it) }

  }

  private fun showNotification(config: NotificationConfig) {

    val notification = NotificationView.create(activity, config) { showNext() }
    current = notification

    val container = activity.findViewById<ViewGroup>(android.R.id.content)

    notification.prepareForDisplay()

    container.addView(notification)

  }

}
