package legend

import com.google.gson.annotations.SerializedName
import app.config.ZoneMessage

/**
 * The color holds hex digits without '#'; the adapter adds it.
 */
data class MapLegendPin(
    @SerializedName("names")
    val names: List<ZoneMessage>,
    @SerializedName("color")
    val color: String,
    val iconResourceId: Int?
)
