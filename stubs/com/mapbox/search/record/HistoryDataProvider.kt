// Stand-in for the Mapbox Search SDK's HistoryDataProvider (not served here): the search history,
// empty since no search gives a result here.
package com.mapbox.search.record

import com.mapbox.search.CompletionCallback

class HistoryDataProvider {

    fun getAll(callback: CompletionCallback<List<HistoryRecord>>) {
        callback.onComplete(emptyList())
    }
}
