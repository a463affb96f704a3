/*
 * Defines a parking zone as a Room row in the "zone" table and as a Gson model whose snake_case
 * JSON keys map through @SerializedName. The Location, Settings and Occupancy objects are
 * @Embedded, so their fields are stored as columns of the zone row. Zone equality and hashing use
 * six identifying fields.
 */
package io.parking.core.data.zone

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Objects

@Entity(tableName = "zone")
data class Zone(

    @PrimaryKey
    var id: Long = 0L,
    var uuid: String = "",
    var info: String? = "",
    var type: String = "",
    var nearby: Boolean = false,
    var name: String = "",
    var number: String = "",
    var notifications: ArrayList<Notification>? = ArrayList<Notification>(),

    @SerializedName("operator_name")
    var operatorName: String = "",

    @SerializedName("phone_number")
    var phoneNumber: String? = "",

    @SerializedName("payment_methods")
    var paymentMethods: ArrayList<String> = ArrayList(),


    @SerializedName("timezone")
    var timeZone: String = "",

    @Embedded
    var location: Location = Location(),
    @Embedded
    var settings: Settings = Settings(),
    @Embedded
    var occupancy: Occupancy? = Occupancy(),

    var distance: Float = 0F,

    @Transient
    @ColumnInfo(name = "updated")
    var updated: Long = 0L

) {


    /**
     * The companion is named Type, so zone type strings are written as Type.SPACE and similar.
     */
    companion object Type {
        const val UNKNOWN = "unknown"
        const val SPACE = "space"
        const val VEHICLE = "lpn"
        const val SINGLE = "single"
    }

    // Equality only considers the identifying fields, not the mutable state.
    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else {
            if (other is Zone) {
                this.id == other.id &&
                    this.uuid == other.uuid &&
                    this.info == other.info &&
                    this.type == other.type &&
                    this.name == other.name &&
                    this.number == other.number
            } else {
                false
            }
        }
    }

    /**
     * Hashes the same six fields that equals compares, so equal zones always share a hash code,
     * and a null info is accepted.
     */
    override fun hashCode(): Int {
        return Objects.hash(this.id, this.uuid, this.info, this.type, this.name, this.number)
    }

    /**
     * Only "space", "single" and "lpn" pass. For example, UNKNOWN ("unknown"), an empty type or
     * any other string returns false.
     */
    fun isValidZoneType() =
        this.type == Type.SPACE || this.type == Type.SINGLE || this.type == Type.VEHICLE

    data class Occupancy(
        @SerializedName("open")
        var open: Boolean,

        @SerializedName("spaces_occupied")
        var spacesOccupied: Int?,

        @SerializedName("spaces_total")
        var spacesTotal: Int?,

        @SerializedName("status")
        var occupancyLevel: OccupancyLevel = OccupancyLevel.NO_DATA
    ) {
        /**
         * Builds a closed zone with 0 of 0 spaces occupied, and occupancyLevel keeps its NO_DATA
         * default. The Zone occupancy default is built with this constructor.
         */
        constructor() : this(false, 0, 0)
    }

    data class Settings(
        @SerializedName("alphanumeric_spaces_enabled")
        var alphaNumericSpacesEnabled: Boolean,

        @SerializedName("extend_session_enabled")
        var extensionsEnabled: Boolean,
        @SerializedName("stop_parking_enabled")
        var stopParkingEnabled: Boolean,

        @SerializedName("sms_enabled")
        var smsEnabled: Boolean = false,

        @SerializedName("sms_receipts_enabled_by_default")
        var smsReceiptsEnabledByDefault: Boolean = false,

        @SerializedName("sms_reminders_enabled_by_default")
        var smsRemindersEnabledByDefault: Boolean = false,

        @SerializedName("showinmap")
        var showInMap: Boolean = true,

        @SerializedName("parking_enabled")
        var parkingEnabled: Boolean = true,

        @SerializedName("is_commercial")
        var isCommercial: Boolean = false
    ) {
        /**
         * Only the three flags without defaults are set to false here. The others keep their
         * declared values, so showInMap and parkingEnabled start true and the SMS and commercial
         * flags start false.
         */
        constructor() : this(false, false, false)
    }

}
