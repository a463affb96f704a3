package io.parking.core.data.rate

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import org.threeten.bp.OffsetDateTime

/**
 * What parking costs in a zone, as the server works it out at createdAt: the durations one may
 * buy (increments, in minutes, each with its fee) and named shortcuts.
 */
data class Rate(
    @SerializedName("is_open") val isOpen: Boolean,
    val currency: String,
    val timezone: String?,
    @SerializedName("created_at") val createdAt: OffsetDateTime,
    val increments: Increments?,
    val shortcuts: ArrayList<Shortcut>?
) {
    val hasShortcuts: Boolean get() = !shortcuts.isNullOrEmpty()

    val isShortcutsOnly: Boolean get() = hasShortcuts && increments?.rates.isNullOrEmpty()

    val hasValidRates: Boolean get() = !increments?.rates.isNullOrEmpty() || hasShortcuts

    data class Increments(val rates: List<Fare>)

    data class Fare(val increment: Int, val fees: Fees)

    data class Fees(@SerializedName("parking_fee") val parkingFee: Float)

    /**
     * A named duration (minutes) with its fee; source says who set it up.
     */
    @Parcelize
    data class Shortcut(
        val source: String?,
        val description: String,
        val label: String,
        val name: String,
        val duration: Long,
        @SerializedName("parking_fee") val parkingFee: Float
    ) : Parcelable

    /**
     * What a zone's rate is asked for: a vehicle (plate zones) or a space.
     */
    enum class Type { VEHICLE, SPACE }
}
