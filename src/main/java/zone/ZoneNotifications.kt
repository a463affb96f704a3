/*
 * Turns zone notifications into on-screen notices for the create-session controller. Notifications
 * with empty messages are dropped. When combine is set and more than one remains, the messages are
 * joined with <br> into the first one, so a single notice appears. Each message is then parsed
 * from HTML into plain text. It becomes a NotificationConfig whose icon and icon colour follow the
 * level. Tapping any notice shows info for the currently selected zone and dismisses the notice.
 */
package zone

import androidx.core.text.HtmlCompat
import app.createsession.CreateSessionController
import app.createsession.CreateSessionController.NoticeLevel
import app.session.ui.showZoneInfo
import app.ui.notification.NotificationConfig
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.zone.Notification

fun CreateSessionController.showNotifications(
    notifications: List<Notification>,
    level: NoticeLevel = NoticeLevel.DEFAULT,
    combine: Boolean = false,
) {
    val filtered = notifications.filter { it.message.isNotEmpty() }
    // Merge all messages into the first notification, separated by line breaks
    val condensed = if (combine && filtered.size > 1) {
        var condensedMessage = ""
        // For messages A, B and C this gives A<br>B<br>C. The map's result is discarded and used
        // only for the concatenation. Since filtered messages are non-empty, only the first is
        // added without a break.
        filtered.map { notification -> if (condensedMessage == "") condensedMessage += notification.message else condensedMessage += "<br>${notification.message}" }
        val first = filtered.slice(0..0)
        // slice copies the list but not the objects, so this changes the caller's first
        // notification, and it keeps the joined message after the call.
        first[0].message = condensedMessage
        first
    } else {
        filtered
    }

    // The spread passes the configs as varargs to the controller's own showNotifications overload.
    showNotifications(
        notifications = *condensed.map { notification ->
            val message = HtmlCompat.fromHtml(
                notification.message,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            ).toString()
            when (level) {
                // The selected zone is read at tap time, not when the notice is built, and is null
                // if the state has no value yet.
                NoticeLevel.ERROR -> NotificationConfig(
                    message = message,
                    bgRes = R.drawable.notification_background_primary,
                    textColor = R.color.onAccent,
                    iconRes = R.drawable.ic_warning,
                    iconColor = R.color.error,
                    onClick = {
                        showZoneInfo(
                            viewModel.stateLiveData.value?.selectedZone
                        )
                        it.dismiss()
                    }
                )
                NoticeLevel.WARNING -> NotificationConfig(
                    message = message,
                    bgRes = R.drawable.notification_background_primary,
                    textColor = R.color.onAccent,
                    iconRes = R.drawable.ic_warning,
                    iconColor = R.color.warn,
                    onClick = {
                        showZoneInfo(
                            viewModel.stateLiveData.value?.selectedZone
                        )
                        it.dismiss()
                    }
                )
                NoticeLevel.DEFAULT -> NotificationConfig(
                    message = message,
                    bgRes = R.drawable.notification_background_primary,
                    textColor = R.color.onAccent,
                    iconRes = R.drawable.ic_info_black_24dp,
                    iconColor = R.color.success,
                    onClick = {
                        showZoneInfo(
                            viewModel.stateLiveData.value?.selectedZone
                        )
                        it.dismiss()
                    }
                )
            }
        }.toTypedArray()
    )
}
