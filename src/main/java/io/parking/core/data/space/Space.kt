package io.parking.core.data.space

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import io.parking.core.data.zone.Notification

/**
 * Parking space model
 *
 * @property id unique space identifier
 * @property zoneId unique zone identifier
 * @property number parking space number
 * @property spacePolicy url for the policy of this parking space
 * @property isOpen represents if parking at this space is open or closed
 * @property notifications notifications that are associated with this parking space
 * @property updated last updated timestamp
 */
@Entity(tableName = "spaces")
data class Space(
    @PrimaryKey val id: Long,
    val number: String,
    @SerializedName("zone_id") var zoneId: Long,
    @SerializedName("policy_url") val spacePolicy: String? = null,
    @SerializedName("is_open") val isOpen: Boolean,
    var notifications: ArrayList<Notification>? = ArrayList(),
    @Transient @ColumnInfo(name = "updated") var updated: Long
)
