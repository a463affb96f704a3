/*
 * Contract for sending search HTTP requests, identified by requestId, with or without a body,
 * whose results go to an HttpCallback.
 */
package app.search

import com.mapbox.search.internal.bindgen.HttpCallback

interface HttpRequestService {

    fun performRequest(url: String, requestId: Int, method: String?, callback: HttpCallback)

    fun performRequestWithBody(
        url: String,
        body: ByteArray?,
        requestId: Int,
        method: String?,
        callback: HttpCallback
    )
}
