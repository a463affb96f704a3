package io.parking.core.data.zone

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A zone's current occupancy, read apart from the zone itself.
 */
@Entity(tableName = "zone_availability")
data class ZoneAvailability(
    @PrimaryKey
    @SerializedName("id")
    var zoneId: Long = 0L,

    @Embedded
    var occupancy: Zone.Occupancy? = null,

    @Transient
    @ColumnInfo(name = "updated")
    var updated: Long = 0L
)
