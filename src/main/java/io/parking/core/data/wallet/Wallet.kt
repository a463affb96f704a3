package io.parking.core.data.wallet

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import io.parking.core.data.payments.cards.Card
import org.threeten.bp.OffsetDateTime

/**
 * A prepaid wallet bought from an offer. It reloads rechargeAmount from its funding source: a
 * card, PayPal or a third party such as "googlepay".
 */
@Entity(tableName = "wallets")
@TypeConverters(WalletTypeConverter::class)
data class Wallet(
    @PrimaryKey val id: Long,
    @SerializedName("auto_recharge") val autoRecharge: Boolean,
    val balance: Float,
    val card: Card?,
    val paypal_id: Long?,
    val offer: Offer,
    @SerializedName("recharge_amount") val rechargeAmount: Float,
    @SerializedName("third_party") val thirdParty: String?
) {
    /**
     * A movement of a wallet's balance.
     */
    @Entity(tableName = "wallet_transactions")
    data class Transaction(
        @PrimaryKey val id: Long,
        @SerializedName("wallet_id") val walletId: Long,
        val type: Type,
        val amount: Float,
        @SerializedName("created_at") val createdAt: OffsetDateTime,
        @SerializedName("payment_method") val paymentMethod: PaymentMethod?
    ) {
        data class PaymentMethod(val type: String, val id: Long?)

        enum class Type { PURCHASE, RELOAD, PAYMENT, REFUND }
    }
}

/**
 * A wallet that can't reload: it has no funding source.
 */
val Wallet.hasErrors: Boolean
    get() = card == null && paypal_id == null && thirdParty == null
