// Stand-in for the Mapbox Search SDK native core's HttpCallback (not served here).
package com.mapbox.search.internal.bindgen

interface HttpCallback {
    fun run(httpBody: String, httpCode: Int)
}
