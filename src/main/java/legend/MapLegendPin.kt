package legend

import com.google.gson.annotations.SerializedName
import localized.MapPinName

/**
 * The color holds hex digits without '#'; the adapter adds it.
 */
data class MapLegendPin(
    @SerializedName("names")
    val names: List<MapPinName>,
    @SerializedName("color")
    val color: String,
    val iconResourceId: Int?
)
