// Stand-in for the Mapbox Search SDK's SearchSelectionCallback (not served here).
package com.mapbox.search

import com.mapbox.search.result.SearchSuggestion
import search.result.SearchResult

interface SearchSelectionCallback {

    fun onSuggestions(suggestions: List<SearchSuggestion>, responseInfo: ResponseInfo)

    fun onResult(suggestion: SearchSuggestion, result: SearchResult, responseInfo: ResponseInfo)

    fun onCategoryResult(suggestion: SearchSuggestion, results: List<SearchResult>, responseInfo: ResponseInfo)

    fun onError(e: Exception)
}
