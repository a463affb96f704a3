package app.analytics

import app.ui.base.BaseBottomSheetFragment
import io.parking.core.data.Resource
import io.parking.core.data.session.Session
import io.parking.core.data.session.Transaction

/** Logs a failed request under [event], with its error code. */
fun BaseBottomSheetFragment.ScreenAnalytics.logError(event: String, resource: Resource<*>) {
    logEvent("$event:${resource.error?.code}")
}

fun BaseBottomSheetFragment.ScreenAnalytics.logSessionStarted(session: Session) {
    logEvent("session_started:${session.id}")
}

fun BaseBottomSheetFragment.ScreenAnalytics.logSessionExtended(session: Session, transaction: Transaction) {
    logEvent("session_extended:${session.id}:${transaction.total}")
}
