package formatting

import android.content.Context
import com.passportparking.mobile.asburypark.R
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

/**
 * The day of [date] seen from [now] in the device's zone: "Today", "Tomorrow", or empty for any
 * other day (the time that follows then carries the date).
 */
fun formatRelativeDate(now: OffsetDateTime, context: Context, date: OffsetDateTime): String {
    val zoneId = ZoneId.systemDefault()
    val today = now.atZoneSameInstant(zoneId).toLocalDate()
    return when (date.atZoneSameInstant(zoneId).toLocalDate()) {
        today -> context.getString(R.string.today)
        today.plusDays(1) -> context.getString(R.string.tomorrow)
        else -> ""
    }
}
