package io.parking.core.data.session.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker.SessionNotificationConfiguration
import io.parking.core.data.session.notifications.broadcast.SessionExpiredReceiver
import io.parking.core.data.session.notifications.broadcast.SessionWarnReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class SessionNotificationsTest {

    @Test
    fun theWarningAndExpiredBroadcastsPostTheirNotifications() {
        val context = RuntimeEnvironment.getApplication()
        val configuration = SessionNotificationConfiguration(OffsetDateTime.now().plusMinutes(10), 10, "1001", 42)

        context.sendBroadcast(SessionWarnReceiver.buildBroadcastForWarningType(configuration, context))
        context.sendBroadcast(SessionExpiredReceiver.buildBroadcastForExpiredType(configuration, context))
        shadowOf(Looper.getMainLooper()).idle()

        val posted = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(2, posted.size)
        assertEquals(listOf("Parked in 1001", "Parked in 1001"), posted.map { it.extras.getString(NotificationCompat.EXTRA_TEXT) })
    }
}
