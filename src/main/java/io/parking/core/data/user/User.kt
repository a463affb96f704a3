package io.parking.core.data.user

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user, as the parking API returns it; the database keeps the last one loaded.
 */
@Entity(tableName = "users")
data class User(
  @PrimaryKey val id: Long,
  val email: String?,
  @SerializedName("first_name") @ColumnInfo(name = "first_name") val firstName: String?,
  @SerializedName("last_name") @ColumnInfo(name = "last_name") val lastName: String?,
  @SerializedName("paypal_id") @ColumnInfo(name = "paypal_id") val paypalId: Long?,
  @SerializedName("user_type") @ColumnInfo(name = "user_type") val userType: UserType?,
  @SerializedName("settings") @Embedded val userSettings: UserSettings?
)
