package app.crash

import javax.inject.Inject
import timber.log.Timber

/**
 * Records what went wrong, in the log.
 */
class CrashReporter @Inject constructor() {

    fun log(message: String) {
        Timber.e(message)
    }
}
