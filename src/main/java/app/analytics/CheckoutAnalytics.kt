/*
 * Builds ScreenAnalytics event names by joining parts with colons. For example, session 12
 * extended with a transaction total of 5 logs "session_extended:12:5".
 */
package app.analytics

import app.ui.base.ScreenAnalytics
import io.parking.core.data.Resource
import io.parking.core.data.session.Session
import io.parking.core.data.session.Transaction

/** Logs a failed request under [event], with its error code. */
fun ScreenAnalytics.logError(event: String, resource: Resource<*>) {
    // When the resource carries no error, the template writes "null" as the code.
    logEvent("$event:${resource.error?.code}")
}

fun ScreenAnalytics.logSessionStarted(session: Session) {
    logEvent("session_started:${session.id}")
}

fun ScreenAnalytics.logSessionExtended(session: Session, transaction: Transaction) {
    logEvent("session_extended:${session.id}:${transaction.total}")
}
