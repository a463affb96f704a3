/*
 * Each constant pairs an icon name string with a drawable resource for one zone availability
 * level, running from no data through low to high.
 */
package io.parking.core.data.zone

import androidx.annotation.DrawableRes

import com.passportparking.mobile.asburypark.R

enum class OccupancyLevel(
    val icon: String,
    @DrawableRes val iconResourceId: Int
) {
    NO_DATA("noAvailabilityDataZone", R.drawable.no_data),
    Low("lowAvailabilityZone", R.drawable.low_availability),
    Med("mediumAvailabilityZone", R.drawable.med_availability),
    High("highAvailabilityZone", R.drawable.high_availability)
}
