/*
 * Models a wallet offer as a Room row in the offers table and as a Gson payload, with snake_case
 * JSON keys mapped by SerializedName. OfferTypeConverter turns its ChargeOptions fields into JSON
 * text. Equality, hashing and toString are hand-written so that expiration plays no part in them.
 * acceptedCards derives the card names that payment can use.
 */
package io.parking.core.data.wallet

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import io.parking.core.data.payments.PaymentOption
import org.threeten.bp.OffsetDateTime
import java.util.Locale

@Entity(tableName = "offers")
data class Offer(
        @PrimaryKey var id: Long,
        var currency: String,
        var description: String,
        var expiration: OffsetDateTime,
        @SerializedName("force_auto_recharge") var forceAutoRecharge: Boolean,
        @SerializedName("max_ownable") var maxOwnable: Long,
        var name: String,
        @SerializedName("initial_charge") var initialCharge: ChargeOptions,
        @SerializedName("charge_options") var chargeOptions: ArrayList<ChargeOptions>,
        @SerializedName("payment_methods") var paymentMethods: ArrayList<String>
) {
    /**
     * Lists every constructor field except expiration.
     */
    override fun toString(): String {
        return "Offer(id=$id, currency='$currency', description='$description', forceAutoRecharge=$forceAutoRecharge, maxOwnable=$maxOwnable, name='$name', initialCharge=$initialCharge, chargeOptions=$chargeOptions, paymentMethods=$paymentMethods)"
    }

    // Expiration is not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another Offer passes, so the cast below cannot fail.
        if (javaClass != other?.javaClass) return false

        other as Offer

        if (id != other.id) return false
        if (currency != other.currency) return false
        if (description != other.description) return false
        if (forceAutoRecharge != other.forceAutoRecharge) return false
        if (maxOwnable != other.maxOwnable) return false
        if (name != other.name) return false
        if (initialCharge != other.initialCharge) return false
        if (chargeOptions != other.chargeOptions) return false
        if (paymentMethods != other.paymentMethods) return false

        return true
    }

    /**
     * Combines exactly the fields equals compares, so offers that differ only in expiration hash
     * alike and stay consistent with equals in hash-based collections.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + forceAutoRecharge.hashCode()
        result = 31 * result + maxOwnable.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + initialCharge.hashCode()
        result = 31 * result + chargeOptions.hashCode()
        result = 31 * result + paymentMethods.hashCode()
        return result
    }

    /**
     * Keeps each payment method that exactly equals the lowercased name of a
     * PaymentOptionCreditCards constant, and returns it uppercased. Order is kept and duplicates
     * stay. Any other entry is dropped, including one with capital letters.
     */
    val acceptedCards: List<String> get() {
        val returnValue = mutableListOf<String>()
        paymentMethods.forEach { payCard ->
            val card = PaymentOption.PaymentOptionCreditCards.values().map { it.name.lowercase(Locale.ROOT) }.let { cards ->
                if (cards.contains(payCard)) {
                    // Locale.ROOT keeps the case mapping independent of the device language.
                    payCard.uppercase(Locale.ROOT)
                } else {
                    null
                }
            }
            if (card != null) {
                returnValue.add(card)
            }
        }
        return returnValue
    }

}
