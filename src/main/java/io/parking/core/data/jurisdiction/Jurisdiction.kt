package io.parking.core.data.jurisdiction

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The Jurisdiction entity contains the ISO Region code for a country and a subdivision list.
 *
 * The subdivision list contains the ISO code for a subdivision within that country. (region, state, province....)
 *
 *
 * {
"alpha_2_code": "US",
"short_name": "United States",
"subdivisions": [
{
"code": "AK",
"name": "Alaska"
},
{
"code": "AL",
"name": "Alabama"
}]}
 *
 */

@Entity(tableName = "jurisdiction")
data class Jurisdiction(

    @PrimaryKey
    @SerializedName("alpha_2_code")
    var code: String,

    @SerializedName("short_name")
    var name: String,

    @SerializedName("subdivisions")
    @ColumnInfo(name = "subdivisions")
    var subdivisions: ArrayList<Subdivision>?,

    @Transient
    @ColumnInfo(name = "updated")
    var updated: Long
)
