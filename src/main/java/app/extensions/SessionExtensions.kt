package app.extensions

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.formatCurrency
import app.util.formatDateTime
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.session.Session
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import wallet.Clock

/** A session is active until its end time. */
fun Session.isActive(): Boolean = endTime.isAfter(Clock.now())

/** The time left from this moment until [end], as "1:05:09" (or "0:00:00" once past). */
fun OffsetDateTime.formatCountdown(context: Context, end: OffsetDateTime): String {
    val seconds = Duration.between(this, end).seconds.coerceAtLeast(0)
    return context.getString(R.string.countdown, seconds / 3600, seconds % 3600 / 60, seconds % 60)
}

/** The label of a fee line: its type with the underscores as spaces, capitalised ("Parking fee"). */
fun lineItemLabel(lineItem: LineItem, context: Context): String =
    lineItem.type.replace('_', ' ').replaceFirstChar { it.uppercase() }

/**
 * Fills the header of a finished session: where (the location type with the zone number and
 * name), when it started, and what it cost.
 */
fun populateSessionHeader(
    view: View,
    session: Session,
    language: String,
    country: String,
    locationType: String,
    showArrow: Boolean,
    listener: Any?,
    fromActiveSessions: Boolean
) {
    view.findViewById<TextView>(R.id.history_header_zone).text =
        view.context.getString(R.string.history_header_zone, locationType, session.zone.number, session.zone.name)
    view.findViewById<TextView>(R.id.history_header_date).text =
        formatDateTime(session.startTime, view.context, ZoneId.of(session.zone.timeZone))
    view.findViewById<TextView>(R.id.history_header_total).text =
        formatCurrency(session.total, session.currency, language, country)
}

/** [message] followed by the bundle's values, "key=value" each. */
fun formatLogMessage(message: String, values: Bundle): String =
    values.keySet().joinToString(", ", "$message: ") { "$it=${values.get(it)}" }
