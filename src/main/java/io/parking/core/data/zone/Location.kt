/*
 * Gson-mapped address and coordinates of a zone; the no-arg constructor fills every field with
 * empty strings and zero coordinates.
 */
package io.parking.core.data.zone

import com.google.gson.annotations.SerializedName

data class Location(
    var address: String?,
    var cc: String?,
    var city: String?,
    var country: String? = "",
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    @SerializedName("postal_code")
    var postalCode: String?,
    var state: String?
) {
    constructor() : this("", "", "", "", 0.0, 0.0, "", "")
}
