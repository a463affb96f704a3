package app.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's analytics events, logged.
 */
object Analytics {

    fun logEvent(context: Context?, event: String) {
        Timber.i("event %s", event)
    }
}
