// Stand-in for the Mapbox Search SDK's MapboxSearchSdk (com.mapbox.search:mapbox-search-android,
// not served here): the search engine and the history provider it records selections in, which do
// no network.
package com.mapbox.search

import com.mapbox.search.record.HistoryDataProvider

object MapboxSearchSdk {

    val serviceProvider = ServiceProvider()

    private val searchEngine = SearchEngine(serviceProvider.historyDataProvider())

    fun getSearchEngine(): SearchEngine = searchEngine

    class ServiceProvider {
        private val historyDataProvider = HistoryDataProvider()

        fun historyDataProvider(): HistoryDataProvider = historyDataProvider
    }
}
