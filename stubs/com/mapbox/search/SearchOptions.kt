// Stand-in for the Mapbox Search SDK's SearchOptions (not served here): the options the app sets.
package com.mapbox.search

data class SearchOptions(
    val limit: Int? = null,
    val requestDebounce: Int? = null
)
