package io.parking.core.data.session.notifications

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.foreground.SystemForegroundService
import app.ServerRule
import app.addCard
import app.setConfigDefault
import app.idleUntil
import app.signUp
import app.startSession
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.scenes.pager.PagerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class SessionNotificationsTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theWorkerPostsTheOngoingWarningAndExpiredNotificationsOfTheSessionEndingFirst() {
        val card = addCard(serverRule.server, signUp(serverRule.server))
        // Remote config warns 0 minutes before the end (not 10), so the warning and the end both come seconds from now.
        setConfigDefault("session_expiry_warning_threshold_minutes", "0")
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup()
        pager.get().findViewById<ViewPager2>(R.id.pager).currentItem = 1
        // The session's seconds count from when the sessions page is up, however long the first start took,
        // and the page reloads its sessions when the user comes back to it.
        startSession(card, start = OffsetDateTime.now().minusMinutes(15).plusSeconds(5), minutes = 15)
        pager.pause().resume()

        val app = RuntimeEnvironment.getApplication()
        val service by lazy { Robolectric.buildService(SystemForegroundService::class.java).create() }
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        val titles = sortedSetOf<String>()
        idleUntil {
            // Android runs the foreground service WorkManager starts for the worker; here the test does.
            generateSequence { shadowOf(app).nextStartedService }
                .filter { it.component?.className == SystemForegroundService::class.java.name }
                .forEach { service.withIntent(it).startCommand(0, 0) }
            posted.allNotifications.mapTo(titles) { it.extras.getString(NotificationCompat.EXTRA_TITLE) }
            titles.takeIf { it.any { title -> title.startsWith("Your session ended") } }
        }
        assertEquals(listOf("Parked in 5101", "Your session ended", "Your session ends"), titles.map { it.substringBefore(" at ") })
    }
}
