/*
 * Declares the read-only data that a search result exposes, such as name, type, coordinate and
 * optional address details, and requires each result to be Parcelable.
 */
package search.result

import android.os.Parcelable
import com.mapbox.geojson.Point
import search.ResultMetadata
import search.ResultType

interface SearchResult: Parcelable {

    val name: String

    val description: String?

    val type: ResultType

    val address: SearchAddress?

    val formattedAddress: String?

    val metadata: ResultMetadata?

    val categories: List<String>?

    val alternatives: List<SearchAlternative>

    val keywords: List<String>

    val coordinate: Point

    val phone: String?
}
