// Stand-in for the Mapbox Search SDK's SearchRequestTask (not served here): the answer posted to
// the main thread, until cancelled.
package com.mapbox.search

import android.os.Handler
import android.os.Looper

class SearchRequestTask(answer: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable(answer)

    init {
        handler.post(runnable)
    }

    fun cancel() {
        handler.removeCallbacks(runnable)
    }
}
