// Stand-in for the Mapbox Search SDK's HistoryRecord (not served here): a place searched before.
package com.mapbox.search.record

import com.mapbox.geojson.Point
import search.result.SearchAddress

interface HistoryRecord {
    val id: String
    val name: String
    val address: SearchAddress?
    val coordinate: Point?
}
