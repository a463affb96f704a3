package app.ui.base

import android.content.Context
import android.os.Bundle
import app.util.Analytics

/** Logs a screen's analytics events, with the context [context] gives when each is logged. */
class ScreenAnalytics(private val context: () -> Context?) {

    fun logEvent(event: String) {
        Analytics.logEvent(context(), event)
    }

    /** Logs [event]; Analytics logs events by name only, so [params] are left out. */
    fun logEvent(event: String, params: Bundle) {
        Analytics.logEvent(context(), event)
    }
}
