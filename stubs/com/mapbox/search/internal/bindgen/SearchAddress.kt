// Stand-in for the Mapbox Search SDK native core's SearchAddress (not served here).
package com.mapbox.search.internal.bindgen

class SearchAddress(
    val houseNumber: String?,
    val street: String?,
    val neighborhood: String?,
    val locality: String?,
    val postcode: String?,
    val place: String?,
    val district: String?,
    val region: String?,
    val country: String?
)
