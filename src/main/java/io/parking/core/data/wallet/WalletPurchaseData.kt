package io.parking.core.data.wallet

/**
 * A wallet to buy with a payment: the offer and its kind, the card (or "paypal"/"googlepay")
 * that funds it, what it costs and the balance it starts with, how it looks, and the Google Pay
 * token when Google Pay pays for it.
 */
data class WalletPurchaseData(
    val cardId: Long?,
    val cardType: String?,
    val offerId: Long,
    val type: String,
    val currency: String,
    val balance: Float,
    val cost: Float,
    val title: String,
    val color: Int?,
    val gPayToken: String?
)
