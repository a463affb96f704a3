/*
 * Defines the card record that Room stores in the cards table and Gson reads from card API
 * responses. The companion object holds the card type strings.
 */
package io.parking.core.data.payments.cards

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

@Entity(tableName = "cards")
data class Card(@PrimaryKey(autoGenerate = false)
                @SerializedName("id")
                val id: Long,
                val month: Int,
                val year: Int,
                @SerializedName("nickname")
                val name: String? = null,
                val tail: String,
                val type: String,
                @SerializedName("postal_code")
                val postalCode: String?,
                @Transient @ColumnInfo(name = "updated") var updated: Long = 0L) {
    companion object Type {
        const val MASTERCARD = "mastercard"
        const val AMEX = "amex"
        const val DISCOVER = "discover"
        const val VISA = "visa"
        const val GOOGLEPAY = "googlepay"
        const val PAYPAL = "paypal"
        const val WALLET = "wallet"
    }

}
