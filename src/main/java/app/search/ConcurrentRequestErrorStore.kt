/*
 * Thread-safe map from request ids to exceptions. takeError removes as it reads, so each stored
 * error is returned at most once, and a later store for the same id replaces one not yet taken.
 */
package app.search

import java.util.concurrent.ConcurrentHashMap

class ConcurrentRequestErrorStore : RequestErrorStore {

    private val errors = ConcurrentHashMap<Int, Exception>()

    override fun takeError(requestId: Int): Exception? {
        return errors.remove(requestId)
    }

    override fun storeError(requestId: Int, e: Exception) {
        errors[requestId] = e
    }
}
