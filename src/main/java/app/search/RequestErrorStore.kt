/*
 * Per-request error storage keyed by requestId, where takeError returns the stored exception, if
 * any.
 */
package app.search

interface RequestErrorStore {

    fun takeError(requestId: Int): Exception?

    fun storeError(requestId: Int, e: Exception)
}
