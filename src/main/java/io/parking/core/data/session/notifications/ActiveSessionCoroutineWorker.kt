/*
 * Runs a WorkManager coroutine worker that shows an ongoing foreground notification with the end
 * time of a parking session and sends a broadcast as the warning time and the end time pass.
 * doWork moves onto the default dispatcher and calls runTask. runTask decodes a JSON configuration
 * from the input data and, on Android O and later, removes channels left by older notification
 * versions. It then polls about once a second, replacing the foreground notification each time,
 * until the end time has passed. The companion derives versioned notification ids and channel
 * names, and lets callers cancel the unique work named after this class.
 */
package io.parking.core.data.session.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.util.formatTimeWithDay
import com.google.gson.Gson
import com.passportparking.mobile.asburypark.R
import formatting.formatRelativeDate
import io.parking.core.data.session.notifications.broadcast.SessionExpiredReceiver
import io.parking.core.data.session.notifications.broadcast.SessionWarnReceiver
import io.parking.core.ui.activities.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.threeten.bp.OffsetDateTime
import wallet.Clock
import java.util.Locale

class ActiveSessionCoroutineWorker(
    val context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    /**
     * Ids and channel names are offset by notificationUpdateVersion. With version 2, the expiring
     * channel id is 202204 and its name is "Active session persistence v2".
     */
    companion object {
        private const val TYPE_WARN_ID = 303303

        private const val TYPE_WARN_CHANNEL_NAME = "Active session warning"

        private const val TYPE_EXPIRING_ID = 202202

        private const val TYPE_EXPIRING_CHANNEL_NAME = "Active session persistence"

        private const val TYPE_EXPIRED_ID = 101101

        private const val TYPE_EXPIRED_CHANNEL_NAME = "Active session expired"

        fun getTypeExpiredId() = TYPE_EXPIRED_ID + notificationUpdateVersion

        fun getTypeExpiringId() = TYPE_EXPIRING_ID + notificationUpdateVersion

        fun getTypeWarnId() = TYPE_WARN_ID + notificationUpdateVersion

        fun getExpiredChannelName() = "$TYPE_EXPIRED_CHANNEL_NAME v$notificationUpdateVersion"

        fun getExpiringChannelName() = "$TYPE_EXPIRING_CHANNEL_NAME v$notificationUpdateVersion"

        fun getWarnChannelName() = "$TYPE_WARN_CHANNEL_NAME v$notificationUpdateVersion"

        private const val FOREGROUND_ID = 358

        const val CONFIGURATION_TAG = "configuration"

        /**
         * Raising this value moves every id and name, so createChannel makes a new channel, and
         * clearDeprecatedChannelsIfExist deletes the ids below the new one.
         */
        private val notificationUpdateVersion = 2

        private const val DEFAULT_THRESHOLD = 10L

        /**
         * Cancels the unique work enqueued under the class name.
         */
        fun stopService(context: Context?) {
            // A null context cancels nothing.
            if (context != null) {
                val name = ActiveSessionCoroutineWorker::class.java.name
                WorkManager.getInstance(context).cancelUniqueWork(name)
            }
        }
    }

    /**
     * Looks up the system service on each access instead of keeping a reference.
     */
    private val notificationManager: NotificationManager
        get() = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * With version 2, the loops delete ids 202202 to 202203, 101101 to 101102 and 303303 to
     * 303304. The current ids are kept because until excludes its upper bound. runTask calls this
     * only on Android O and later, where deleteNotificationChannel exists.
     */
    private fun clearDeprecatedChannelsIfExist() {
        //deletes the channels of all earlier notification versions, the current channel ids are the upper bounds
        for (id in TYPE_EXPIRING_ID until getTypeExpiringId()) {
            notificationManager.deleteNotificationChannel(id.toString())
        }
        for (id in TYPE_EXPIRED_ID until getTypeExpiredId()) {
            notificationManager.deleteNotificationChannel(id.toString())
        }
        for (id in TYPE_WARN_ID until getTypeWarnId()) {
            notificationManager.deleteNotificationChannel(id.toString())
        }
    }

    /**
     * Runs on every refresh through createExpiringNotification. Low importance keeps the
     * once-a-second updates from making sound.
     */
    private fun createChannel() {
        val notificationChannel = NotificationChannel(
            getTypeExpiringId().toString(),
            getExpiringChannelName(),
            NotificationManager.IMPORTANCE_LOW
        )
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Called on every tick, so the text is recomputed against the current clock each second.
     */
    private fun createExpiringNotification(
        configuration: SessionNotificationConfiguration,
        context: Context = applicationContext
    ): ForegroundInfo {
        val subTextString =
            context.resources.getString(R.string.session_notification_subtext_active)
                .uppercase(Locale.getDefault())
        val title = context.resources.getString(
            R.string.session_notification_parked_in,
            configuration.zoneNumber
        )
        // Joins a date relative to Clock.now() and the end time with its day, both derived from
        // sessionEndTime.
        val formattedTime = "${
            formatRelativeDate(
                Clock.now(),
                context,
                configuration.sessionEndTime
            )
        } ${formatTimeWithDay(configuration.sessionEndTime, context)}"

        //Notification channels exist from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        //open the main screen using pending intent
        val intent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every tick.
        // FLAG_IMMUTABLE is only added from Android M, the level that introduced it.
        val pendingIntent =
            PendingIntent.getActivity(
                context, 0, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT
            )

        //notification builder
        val notification =
            NotificationCompat.Builder(context, getTypeExpiringId().toString())
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(formattedTime)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setColor(Color.WHITE)
                .setSmallIcon(R.drawable.ic_status_bar_icon)
                .setTicker(subTextString)
                .setSubText(formattedTime)
                .build()

        // The fixed FOREGROUND_ID makes each setForeground call replace the same notification
        // instead of adding a new one.
        return ForegroundInfo(FOREGROUND_ID, notification)
    }

    /**
     * Example: an end time of 1,000,000 epoch seconds with a threshold of 15 gives 1,000,000,000 −
     * 900,000 = 999,100,000 ms. A null threshold falls back to DEFAULT_THRESHOLD, which is 10
     * minutes.
     */
    private fun getWarningTimeInMillis(
        sessionEndTime: OffsetDateTime,
        warningThresholdMinutes: Long?
    ): Long =
        sessionEndTime.toEpochSecond() * 1000 - (60000 * (warningThresholdMinutes
            ?: DEFAULT_THRESHOLD))

    /**
     * Keeps the session notification up to date and sends the warning and expired broadcasts.
     */
    private suspend fun runTask(): Result {
        // Any exception from reading or parsing this input reaches doWork and ends as
        // Result.failure.
        val configurationInput = inputData.getString(CONFIGURATION_TAG)
        val gson = Gson()
        val configuration =
            gson.fromJson(configurationInput, SessionNotificationConfiguration::class.java)
        // toEpochSecond drops the sub-second part, so expiry is compared at whole-second
        // precision.
        val expirationTimeInMillis = configuration.sessionEndTime.toEpochSecond() * 1000
        val warningTimeInMillis: Long =
            getWarningTimeInMillis(configuration.sessionEndTime, configuration.warningThresholdMinutes)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            clearDeprecatedChannelsIfExist()
        }

        // set foreground here
        setForeground(createExpiringNotification(configuration))

        //this will run a temporal 1000ms to show the initial notification state on running app background
        delay(1000)

        // Limits each run of the worker to at most one warning broadcast.
        var warningSent = false
        while (true) {
            //need to create notification here to update UI when adding notification for everypass
            //checking session status here
            //if warning time passed - send the warning broadcast
            val currentMillis = Clock.getCurrentMillis()
            // delta counts whole seconds since the warning time, so the warning fires only within
            // the first 3 seconds after it. For example, 2,500 ms late gives a delta of 2 and the
            // warning is sent. If the worker starts 300 seconds after the warning time, no warning
            // is sent.
            val delta = (currentMillis - warningTimeInMillis) / 1000
            //in order to catch up the warning moment at all cases when delta is bigger than 1 insure that delta is less than 3
            if (!warningSent && currentMillis > warningTimeInMillis && delta < 3) {
                warningSent = true
                val intent = SessionWarnReceiver.buildBroadcastForWarningType(
                    configuration,
                    applicationContext
                )
                applicationContext.sendBroadcast(intent)
            }
            //if expiration time occurred: send the expired broadcast,cancel the worker
            if (Clock.getCurrentMillis() > expirationTimeInMillis) {
                val intent =
                    SessionExpiredReceiver.buildBroadcastForExpiredType(
                        configuration,
                        applicationContext
                    )
                // toInt keeps only the low 32 bits of the session id.
                notificationManager.cancel(configuration.id.toInt())
                applicationContext.sendBroadcast(intent)
                // Returning here is the only way out of the loop other than an exception or a
                // cancelled delay.
                return Result.success()
            }
            // Refreshes the foreground notification so the relative end time stays current.
            setForeground(createExpiringNotification(configuration))
            delay(1000)
        }
    }

    /**
     * Shape of the JSON stored under CONFIGURATION_TAG, which Gson fills in runTask.
     */
    data class SessionNotificationConfiguration(
        val sessionEndTime: OffsetDateTime,
        val warningThresholdMinutes: Long,
        val zoneNumber: String,
        val id: Long
    )

    /**
     * Every Throwable from runTask, including a failed JSON parse, is turned into Result.failure,
     * so WorkManager does not retry the work.
     */
    override suspend fun doWork() = withContext(Dispatchers.Default) {
        try {
            runTask()
        } catch (t: Throwable) {
            Result.failure()
        }
    }
}
