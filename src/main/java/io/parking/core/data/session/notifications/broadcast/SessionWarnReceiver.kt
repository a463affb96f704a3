package io.parking.core.data.session.notifications.broadcast

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.passportparking.mobile.asburypark.R

import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker

import java.util.Locale

import app.util.formatTimeWithDay

/**
 * Broadcast receiver class for warning notifications
 *
 * @constructor Create empty Session warn receiver
 */
class SessionWarnReceiver : BaseNotificationReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        notify(BroadcastNotificationType.SESSION_WARN, context, intent)
    }

    companion object {

        /**
         * Creates an intent for warning notification broadcasts
         *
         * @param configuration workers reference to active session model
         * @param context application
         * @return Intent that can be passed to SessionWarnReceiver
         */
        fun buildBroadcastForWarningType(configuration: ActiveSessionCoroutineWorker.SessionNotificationConfiguration,
                                         context: Context): Intent {

            val channelId = ActiveSessionCoroutineWorker.getTypeWarnId()
            // This name is what makes createChannel attach the custom sound.
            val channelName = ActiveSessionCoroutineWorker.getWarnChannelName()
            // Negating the id keeps this warning from replacing the expired notification of the
            // same session, for example 42 becomes -42. An id of 0 stays 0 and collides.
            val keyId = configuration.id * -1
            val title = context.getString(
                    R.string.session_notification_title_warning,
                    formatTimeWithDay(configuration.sessionEndTime, context))
            val text = context.getString(R.string.session_notification_parked_in, configuration.zoneNumber)
            val header = context.getString(R.string.session_notification_subtext_warning).uppercase(Locale.getDefault())
            // The importance becomes the channel importance on O and later, and is mapped
            // through getPriority before O.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val receiverClass = SessionWarnReceiver::class.java

            return getIntentForBroadcastReceiver(
                    context,
                    channelId,
                    channelName,
                    keyId,
                    title,
                    text,
                    header,
                    importance,
                    receiverClass)
        }
    }
}
