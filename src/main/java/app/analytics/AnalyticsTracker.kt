package app.analytics

import timber.log.Timber

/**
 * The screens the user sees, logged as they are shown and left.
 */
object AnalyticsTracker {

    fun trackScreen(screen: Any) {
        Timber.i("screen %s", screen.javaClass.simpleName)
    }

    fun untrackScreen(screen: Any) {
        Timber.i("left screen %s", screen.javaClass.simpleName)
    }
}
