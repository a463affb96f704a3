/*
 * Jurisdiction fields embedded in a Vehicle row. The formatting methods take the subdivision part
 * after the first hyphen, so "US-CA" yields "CA".
 */
package io.parking.core.data.vehicle

import com.google.gson.annotations.SerializedName

data class VehicleJurisdiction(
    /** 2-letter ISO-3166-1 country code */
    @SerializedName("cc") val countryCode: String,
    /** Country subdivision ISO */
    val subdivision: String?,
    /** Name of the jurisdiction, i.e. 'California, US' */
    val name: String
) {
    override fun toString(): String {
        // Example: "California (CA), US". A subdivision without a hyphen makes index 1 throw.
        return if (subdivision == null) {
            "$name, $countryCode"
        } else {
            "$name (${subdivision.split("-")[1]}), $countryCode"
        }
    }

    fun toFormattedStateInitials(): String {
        val initials = subdivision?.split("-")?.get(1)
        // A null subdivision gives "(null)".
        return "($initials)"
    }

    fun toStateInitials(): String {
        val initials = subdivision?.split("-")?.get(1)
        // A null subdivision gives the text "null".
        return initials.toString()
    }
}
