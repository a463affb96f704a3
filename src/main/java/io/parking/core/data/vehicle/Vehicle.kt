package io.parking.core.data.vehicle

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Keep
@Entity(
    tableName = "vehicles",
    indices = [
        Index(value = ["lpn"], unique = false),
        Index(value = ["last_used"], unique = false),
        Index(value = ["updated"], unique = false)
    ]
)
data class Vehicle(
    /** id of the vehicle */
    @PrimaryKey(autoGenerate = false)
    val id: Long,
    /** jurisdiction where vehicle is registered */
    @Embedded val jurisdiction: VehicleJurisdiction,
    /** vehicle's last used date */
    @SerializedName("last_used")
    @ColumnInfo(name = "last_used")
    val lastUsed: String,
    /** vehicle's license plate number */
    @SerializedName("lpn")
    @ColumnInfo(name = "lpn")
    val licensePlateNumber: String,
    /** vehicle's user friendly nickname */
    val nickname: String?,
    /** last saved timestamp */
    @Transient @ColumnInfo(name = "updated") var updated: Long
)
