package io.parking.core.data.quote

import com.google.gson.annotations.SerializedName

/**
 * How the server works the price out; the app always asks for the default.
 */
enum class CalculationOption {
    @SerializedName("default") DefaultOption
}
