/*
 * Tests NotificationQueue on a real MainActivity. Banners are added to the content view one at a
 * time, each stays about 3 seconds, and tagged ones can be removed early. The helpers read the
 * message of each banner view on screen, and they advance the main looper's clock instead of
 * waiting in real time.
 */
package app.ui.notification

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.activities.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationQueueTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The messages of the banners on screen. */
    private fun banners() = activity.findViewById<ViewGroup>(android.R.id.content).children
        .filterIsInstance<NotificationView>()
        .map { it.findViewById<TextView>(R.id.notificationMessage).text.toString() }
        .toList()

    private fun waitFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun bannersShowOneAtATimeAndARepeatIsDropped() {
        // enqueue returns the queue, so calls chain. The repeated info banner is dropped, which
        // leaves two.
        NotificationQueue(activity)
            .enqueue(NotificationConfig.info("Parked in zone 12"), NotificationConfig.info("Parked in zone 12"))
            .enqueue(NotificationConfig.error("Card declined"))
            .startIfIdle()
        assertEquals(listOf("Parked in zone 12"), banners())

        // Advancing the clock 3000 ms takes the first banner down and brings up the next.
        waitFor(3000)
        assertEquals(listOf("Card declined"), banners())

        waitFor(3000)
        assertEquals(emptyList<String>(), banners())
    }

    @Test
    fun dismissingATagRemovesItsBannersShownAndQueued() {
        val queue = NotificationQueue(activity)
        queue.enqueue(
            NotificationConfig(message = "Swipe to pick a time", tag = "hint"),
            NotificationConfig.warning("Zone closes soon"),
            NotificationConfig(message = "Tap a shortcut", tag = "hint")
        ).startIfIdle()
        assertEquals(listOf("Swipe to pick a time"), banners())

        // Removes the shown hint and the queued one. The warning then comes up at once, without
        // waiting.
        queue.dismissByTag("hint")
        assertEquals(listOf("Zone closes soon"), banners())
        waitFor(3000)
        assertEquals(emptyList<String>(), banners())
    }
}
