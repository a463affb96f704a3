package io.parking.core.data.session.notifications.broadcast

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.passportparking.mobile.asburypark.R

import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker

import java.util.Locale

import app.util.formatTimeWithDay

/**
 * Broadcast receiver class for expired notifications
 *
 * @constructor Create empty Session expired receiver
 */
class SessionExpiredReceiver : BaseNotificationReceiver() {

    /**
     * Null arguments are handled in notify, which then posts nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        notify(BroadcastNotificationType.SESSION_EXPIRED, context, intent)
    }

    companion object {

        /**
         * Creates an intent for expired notification broadcasts
         *
         * @param configuration workers reference to active session model
         * @param context application
         * @return Intent that can be passed to SessionExpiredReceiver
         */
        fun buildBroadcastForExpiredType(configuration: ActiveSessionCoroutineWorker.SessionNotificationConfiguration,
                                         context: Context): Intent {

            val channelId = ActiveSessionCoroutineWorker.getTypeExpiredId()
            val channelName = ActiveSessionCoroutineWorker.getExpiredChannelName()
            // The raw session id is used here, while the warning uses the negated id. For id 42
            // the expired notification is 42 and the warning is -42, so neither replaces the
            // other. For id 0 both are 0, so one replaces the other.
            val keyId = configuration.id
            val title = context.getString(
                    R.string.session_notification_title_expired,
                    formatTimeWithDay(configuration.sessionEndTime, context))
            val text = context.getString(R.string.session_notification_parked_in, configuration.zoneNumber)
            // Upper-casing follows the device locale, so the result can differ between locales.
            val header = context.getString(R.string.session_notification_subtext_expired).uppercase(Locale.getDefault())
            // notify uses the importance for the channel on O and later, and through getPriority
            // before O.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val receiverClass = SessionExpiredReceiver::class.java


            return BaseNotificationReceiver.getIntentForBroadcastReceiver(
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
