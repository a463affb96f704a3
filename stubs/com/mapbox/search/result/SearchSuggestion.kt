// Stand-in for the Mapbox Search SDK's SearchSuggestion (not served here): a suggested place.
package com.mapbox.search.result

import search.result.SearchAddress

interface SearchSuggestion {
    val id: String
    val name: String
    val address: SearchAddress?
}
