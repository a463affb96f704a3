// Stand-in for the Mapbox Search SDK's SearchEngine (not served here): a search answers on the main
// thread, after the caller returns as the SDK's does, with no suggestions; there is no network.
package com.mapbox.search

import com.mapbox.search.result.SearchSuggestion

class SearchEngine {

    fun search(query: String, options: SearchOptions, callback: SearchSelectionCallback): SearchRequestTask =
        SearchRequestTask { callback.onSuggestions(emptyList(), ResponseInfo(RequestOptions(query))) }

    /** No suggestion is ever given, so none is selected. */
    fun select(suggestion: SearchSuggestion, callback: SearchSelectionCallback): SearchRequestTask =
        SearchRequestTask {}
}
