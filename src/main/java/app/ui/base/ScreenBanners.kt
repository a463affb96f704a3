package app.ui.base

import android.app.Activity
import app.ui.notification.NotificationConfig
import app.ui.notification.NotificationQueue

/** A screen's banners, shown one after another on its activity; the queue is made for the first. */
class ScreenBanners(private val activity: () -> Activity?) {

    private var queue: NotificationQueue? = null

    fun show(vararg notifications: NotificationConfig) {
        val activity = activity() ?: return
        val queue = queue ?: NotificationQueue(activity).also { queue = it }
        queue.enqueue(*notifications).startIfIdle()
    }

    fun dismiss(tag: String?) {
        queue?.dismissByTag(tag)
    }

    /** Drops the banners with the screen's view. */
    fun clear() {
        queue?.clear()
        queue = null
    }
}
