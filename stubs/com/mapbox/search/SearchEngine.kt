// Stand-in for the Mapbox Search SDK's SearchEngine (not served here): a search answers on the main
// thread, after the caller returns as the SDK's does, with the places of its own small address list
// whose address holds the query (in any case), at most the options' limit; selecting a suggestion
// answers its place's result and records it in the search history. There is no network.
package com.mapbox.search

import com.mapbox.geojson.Point
import com.mapbox.search.record.HistoryDataProvider
import com.mapbox.search.record.HistoryRecord
import com.mapbox.search.result.SearchSuggestion
import kotlinx.parcelize.Parcelize
import search.ResultMetadata
import search.ResultType
import search.result.SearchAddress
import search.result.SearchAlternative
import search.result.SearchResult

class SearchEngine(private val history: HistoryDataProvider) {

    private val places = listOf(
        Place("601", "Cookman Ave", 40.2206, -74.01),
        Place("1300", "Ocean Ave", 40.2247, -73.999),
        Place("700", "Bangs Ave", 40.219, -74.0135),
        Place("1000", "Main St", 40.216, -74.0215)
    )

    fun search(query: String, options: SearchOptions, callback: SearchSelectionCallback): SearchRequestTask =
        SearchRequestTask {
            val found = places.filter { it.address.format()!!.contains(query, ignoreCase = true) }
            callback.onSuggestions(found.take(options.limit ?: found.size), ResponseInfo(RequestOptions(query)))
        }

    /** Only this engine's suggestions are given, so each is one of its places. */
    fun select(suggestion: SearchSuggestion, callback: SearchSelectionCallback): SearchRequestTask =
        SearchRequestTask {
            history.upsert(suggestion as Place)
            callback.onResult(suggestion, suggestion, ResponseInfo(RequestOptions(suggestion.name)))
        }
}

/** A place of the address list: its suggestion, its result and its history record at once. */
@Parcelize
internal class Place(val houseNumber: String, val street: String, val lat: Double, val lng: Double) :
    SearchSuggestion, SearchResult, HistoryRecord {
    override val id get() = "$houseNumber $street"
    override val name get() = id
    override val address get() = SearchAddress(houseNumber, street, place = "Bayview")
    override val coordinate: Point get() = Point.fromLngLat(lng, lat)
    override val type get() = ResultType.ADDRESS
    override val formattedAddress get() = address.format()
    override val description: String? get() = null
    override val metadata: ResultMetadata? get() = null
    override val categories: List<String>? get() = null
    override val alternatives get() = emptyList<SearchAlternative>()
    override val keywords get() = emptyList<String>()
    override val phone: String? get() = null
}
