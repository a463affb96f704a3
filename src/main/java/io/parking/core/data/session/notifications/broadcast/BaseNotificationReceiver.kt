/*
 * Turns a broadcast Intent carrying notification fields into a posted local notification.
 * getIntentForBroadcastReceiver packs the channel, id, texts and importance as extras under the
 * KEY_ constants, and a subclass's receive path passes that Intent to notify with a notification
 * type. notify reads the extras back, creates the channel on Android O and later, builds the
 * notification and posts it under the id. One importance value serves twice: as channel importance
 * on O and later, and, through getPriority, as builder priority before O. Subclasses may override
 * deleteIntent to attach a dismissal action; by default none is set.
 */
package io.parking.core.data.session.notifications.broadcast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.passportparking.mobile.asburypark.R

import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker
import io.parking.core.ui.activities.main.MainActivity

/**
 * Abstract class for building and sending local notifications
 *
 * @constructor Create empty Base notification receiver
 */
abstract class BaseNotificationReceiver : BroadcastReceiver() {

    /**
     * Enums for types of notifications
     *
     * @constructor Create empty Broadcast notification type
     */
    enum class BroadcastNotificationType {
        SESSION_EXPIRED,
        /**
         * Before O, only this type gets the raw notification_sound in buildNotification; on O and
         * later the sound is picked by channel name in createChannel instead.
         */
        SESSION_WARN
    }


    companion object {


        /**
         * The extra types written here must match what notify reads (id as Long, channel id and
         * importance as Int), or notify falls back to 0 and IMPORTANCE_HIGH.
         */
        internal fun getIntentForBroadcastReceiver(
                context: Context,
                channelId: Int,
                channelName: String,
                keyId: Long,
                title: String,
                text: String,
                header: String,
                importance: Int,
                receiver: Class<*>
        ): Intent = Intent(context, receiver).apply {
            putExtra(KEY_CHANNEL_ID, channelId)
            putExtra(KEY_CHANNEL_NAME, channelName)
            putExtra(KEY_HEADER, header)
            putExtra(KEY_ID, keyId)
            putExtra(KEY_TEXT, text)
            putExtra(KEY_TITLE, title)
            putExtra(KEY_IMPORTANCE, importance)
        }

        const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        const val KEY_CHANNEL_NAME = "KEY_CHANNEL_NAME"
        const val KEY_HEADER = "KEY_HEADER"
        const val KEY_ID = "KEY_ID"
        const val KEY_IMPORTANCE = "KEY_IMPORTANCE"
        const val KEY_TEXT = "KEY_TEXT"
        const val KEY_TITLE = "KEY_TITLE"
    }

    /**
     * Android keeps an existing channel's importance and sound once it is created, so changes here
     * reach only channels with new ids.
     */
    fun createChannel(context: Context, channelId: Int, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId.toString(), channelName, importance)
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // The sound is chosen by matching the channel name, so only the warn channel plays the
        // custom sound.
        if (channelName == ActiveSessionCoroutineWorker.getWarnChannelName()) {
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            val soundResource = context.resources.getIdentifier("notification_sound", "raw", context.packageName)
            // getIdentifier returns 0 when the raw resource is absent, and the channel then keeps
            // the default sound.
            if (soundResource != 0) {
                val sound = Uri.parse("android.resource://" + context.packageName + "/" + soundResource)
                channel.setSound(sound, audioAttributes)
            }
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The id passed to the Builder constructor is only a channel placeholder; setChannelId below
     * replaces it with the real channel id.
     */
    private fun buildNotification(
            context: Context,
            id: Long,
            channelId: Int,
            title: String,
            text: String,
            header: String,
            priority: Int,
            type: BroadcastNotificationType
    ): Notification {
        val mainActivityIntent = Intent(context, MainActivity::class.java)

        // FLAG_IMMUTABLE exists only from M onward, and Android 12 and later require an explicit
        // mutability flag.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }


        // Request code 0 with the same target means every notification shares one PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes it in place.
        val pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, flag)


        val builder = NotificationCompat.Builder(context, id.toString())
                .setAutoCancel(true)
                .setChannelId(channelId.toString())
                .setContentIntent(pendingIntent)
                .setContentText(text)
                .setContentTitle(title)
                .setDeleteIntent(deleteIntent(context))
                .setGroupSummary(false)
                .setOngoing(false)
                .setPriority(priority)
                .setSmallIcon(R.drawable.ic_status_bar_icon)
                .setSubText(header)
        // Before O there are no channels, so the sound has to be set on the notification itself.
        if (type == BroadcastNotificationType.SESSION_WARN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val sound = context.resources.getIdentifier("notification_sound", "raw", context.packageName)
            if (sound != 0) {
                builder.setSound(Uri.parse("android.resource://" + context.packageName + "/" + sound))
            }
        }

        return builder.build()
    }

    /**
     * Function responsible for notification purge behavior
     *
     * @param context application
     * @return PendingIntent for the deleteIntent in the notification builder
     */
    open fun deleteIntent(context: Context): PendingIntent? {
        // Returning null leaves the notification without a delete intent.
        return null
    }


    /**
     * Sends requested notification depending on type
     *
     * @param type notification type
     * @param context application context
     * @param intent intent for notification
     */
    fun notify(type: BroadcastNotificationType, context: Context?, intent: Intent?) {
        // If the context, the intent or any of the four string extras is missing, nothing is
        // posted and no error is raised.
        if (context != null && intent != null) {
            val channelName = intent.getStringExtra(KEY_CHANNEL_NAME)
            val header = intent.getStringExtra(KEY_HEADER)
            val text = intent.getStringExtra(KEY_TEXT)
            val title = intent.getStringExtra(KEY_TITLE)
            if (channelName != null && header != null && text != null && title != null) {

                val id = intent.getLongExtra(KEY_ID, 0)
                val channelId = intent.getIntExtra(KEY_CHANNEL_ID, 0)
                val importance = intent.getIntExtra(KEY_IMPORTANCE, NotificationManager.IMPORTANCE_HIGH)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createChannel(context, channelId, channelName, importance)
                } else {
                    // Before O there is no channel to disable, so IMPORTANCE_NONE is honoured by
                    // not posting at all.
                    if (NotificationManager.IMPORTANCE_NONE == importance) {
                        return
                    }
                }
                val notification = buildNotification(
                        context, id, channelId, title, text, header, getPriority(importance), type)
                // Posting again with an id replaces the earlier notification. Because the warn
                // builder negates the configuration id, session 5 shows as 5 when expired and as
                // -5 when warned, so both can coexist. The Long id keeps only its low 32 bits
                // here.
                NotificationManagerCompat.from(context).notify(id.toInt(), notification)
            }
        }
    }

    /**
     * Maps channel importance to the pre-O priority scale. For example, IMPORTANCE_LOW becomes
     * PRIORITY_LOW, while IMPORTANCE_NONE or any unlisted value falls through to PRIORITY_HIGH.
     */
    private fun getPriority(importance: Int): Int = when (importance) {
        NotificationManager.IMPORTANCE_MIN -> Notification.PRIORITY_MIN
        NotificationManager.IMPORTANCE_LOW -> Notification.PRIORITY_LOW
        NotificationManager.IMPORTANCE_DEFAULT -> Notification.PRIORITY_DEFAULT
        NotificationManager.IMPORTANCE_HIGH -> Notification.PRIORITY_HIGH
        NotificationManager.IMPORTANCE_MAX -> Notification.PRIORITY_MAX
        else -> Notification.PRIORITY_HIGH
    }
}
