// Stand-in for the Mapbox Search SDK's HistoryDataProvider (not served here): the search history,
// the places selected in a search, latest first, kept in memory.
package com.mapbox.search.record

import com.mapbox.search.CompletionCallback

class HistoryDataProvider {

    private val records = mutableListOf<HistoryRecord>()

    fun getAll(callback: CompletionCallback<List<HistoryRecord>>) {
        callback.onComplete(records.toList())
    }

    /** A place selected again moves first instead of being listed twice. */
    fun upsert(record: HistoryRecord) {
        records.removeAll { it.id == record.id }
        records.add(0, record)
    }
}
