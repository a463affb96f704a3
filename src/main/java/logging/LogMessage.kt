package logging

import timber.log.Timber

fun logMessage(message: String) {
    Timber.d(message)
}
