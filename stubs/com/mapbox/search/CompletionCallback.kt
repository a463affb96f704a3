// Stand-in for the Mapbox Search SDK's CompletionCallback (not served here).
package com.mapbox.search

interface CompletionCallback<T> {

    fun onComplete(result: T)

    fun onError(e: Exception)
}
