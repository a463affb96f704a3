/*
 * Forwards each call unchanged to Timber, so what is written depends on the Timber trees the app
 * has planted.
 */
package logging

import timber.log.Timber

/**
 * The app's log, over Timber.
 */
object Log {

    fun debug(message: String) = Timber.d(message)

    fun error(message: String) = Timber.e(message)

    fun d(throwable: Throwable) = Timber.d(throwable)

    fun e(throwable: Throwable, message: String) = Timber.e(throwable, message)
}
