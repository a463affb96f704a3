package io.parking.core.data.payments

import com.google.gson.annotations.SerializedName
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.wallet.Wallet

/**
 * One way to pay a quote: its payment methods (card brands, "wallet", "offer", "paypal",
 * "googlepay"), its line items and total, and for an extension the amount added (adjustments).
 * A wallet option names the wallet and its state; an offer option names the wallet offer to buy.
 */
data class PaymentOption(
    @SerializedName("payment_methods") val paymentMethods: List<String>,
    val items: List<LineItem>,
    val total: Float,
    val adjustments: Float,
    val offer: ShortOffer?,
    val wallet: Wallet?,
    @SerializedName("wallet_items") val walletItems: List<Long>?,
    @SerializedName("wallet_attributes") val walletAttributes: WalletAttributes?
) {
    data class ShortOffer(
        val id: Long,
        @SerializedName("payment_methods") val paymentMethods: List<String>?
    )

    data class WalletAttributes(
        @SerializedName("auto_recharge_enabled") val autoRechargeEnabled: Boolean,
        @SerializedName("has_funding_source") val hasFundingSource: Boolean,
        @SerializedName("recharge_required") val rechargeRequired: Boolean
    )

    enum class PaymentOptionCreditCards { VISA, MASTERCARD, AMEX, DISCOVER }

    enum class PaymentOptionKeys { OFFER, WALLET }

    enum class PaymentMethodTypes { PAYPAL, GOOGLEPAY }
}
