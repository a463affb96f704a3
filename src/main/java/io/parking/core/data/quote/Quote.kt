/*
 * The Quote entity is stored in the Room "quotes" table and read from JSON under its snake_case
 * names. The extension members below work only on paymentOptions. An option's kind is taken from
 * the first entry of its paymentMethods, compared with the lowercased OFFER or WALLET key name. A
 * method counts as a card when it equals a lowercased PaymentOptionCreditCards name. A null
 * paymentOptions gives an empty list, or null for acceptedPaymentMethods and false for
 * isWalletOnly.
 */
package io.parking.core.data.quote

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.PaymentOption.PaymentOptionCreditCards
import io.parking.core.data.payments.PaymentOption.PaymentOptionKeys
import io.parking.core.data.payments.PaymentOption.ShortOffer

import java.util.Locale
import org.threeten.bp.OffsetDateTime

/**
 * The price of parking in a zone for a space or vehicle from startTime to endTime, or of an
 * active session's extension (sessionId), one total per way of paying.
 */
@Entity(tableName = "quotes")
data class Quote(
    @PrimaryKey val id: Long,
    @SerializedName("zone_id") val zoneId: Long,
    @SerializedName("space_id") val spaceId: Long?,
    @SerializedName("vehicle_id") val vehicleId: Long?,
    @SerializedName("session_id") val sessionId: Long?,
    @SerializedName("start_time") val startTime: OffsetDateTime,
    @SerializedName("end_time") val endTime: OffsetDateTime,
    val currency: String,
    val timezone: String,
    @SerializedName("is_merchant_of_record") val passportIsMerchantOfRecord: Boolean,
    @SerializedName("payment_options") val paymentOptions: List<PaymentOption>?
)

/**
 * Matches card brands by lowercased enum name, compared with methods already lowercased by
 * acceptedPaymentMethods, and returns them uppercased; null options give an empty list.
 */
fun Quote.getAcceptedCards(): List<String> {
    return this.acceptedPaymentMethods
        ?.mapNotNull { method ->
            method.takeIf { PaymentOptionCreditCards.values().map { it.name.lowercase() }.contains(it) }
                ?.uppercase()
        }
        ?: emptyList()
}

/**
 * Returns the offer of the first offer-kind option whose offer id equals offerId, or null when
 * there is no match or paymentOptions is null.
 */
fun Quote.getAcceptedOfferPaymentMethods(offerId: Long): ShortOffer? {
    return this.paymentOptions
        ?.filter { it.paymentMethods.firstOrNull() == PaymentOptionKeys.OFFER.name.lowercase(Locale.getDefault()) }
        ?.firstOrNull { it.offer?.id == offerId }
        ?.offer
}

/**
 * Flattens every option's methods into one list, so duplicates are kept and order follows the
 * options.
 */
val Quote.acceptedPaymentMethods: List<String>? get() {
    return paymentOptions?.flatMap { it.paymentMethods }
        ?.map { it.lowercase(Locale.getDefault()) }
        ?.toList()
}

/**
 * Card brands collapse to "credit_card" and other methods pass through unchanged, so two card
 * brands plus "wallet" give three entries: credit_card, credit_card, wallet.
 */
fun Quote.getAcceptedPaymentTypes(): List<String> {
    return acceptedPaymentMethods
        ?.map {
            PaymentOptionCreditCards.values().map { it.name.lowercase() }
                .contains(it)
                .takeIf { it }
                ?.let { "credit_card" }
                ?: it

        }
        ?: emptyList()
}

/**
 * Applies the same credit_card collapsing to the methods nested inside each offer; offer options
 * whose offer is null add nothing.
 */
fun Quote.getAllAcceptedOfferPaymentTypes(): List<String> {
    return getOfferOptions()
        .flatMap { it.offer?.paymentMethods ?: emptyList() }
        .map { it.lowercase() }
        .toList()
        .map {
            PaymentOptionCreditCards.values().map { it.name.lowercase() }
                .contains(it)
                .takeIf { it }
                ?.let { "credit_card" }
                ?: it

        }
}

/**
 * Offer methods are not lowercased first here, so only entries that are already lowercase can
 * match a card name.
 */
fun Quote.getOfferAcceptedCards(): List<String> {
    return this.getOfferOptions()
        .flatMap { offer ->
            offer.offer?.paymentMethods
                ?.mapNotNull { method ->
                    method.takeIf { PaymentOptionCreditCards.values().map { it.name.lowercase() }.contains(it) }
                        ?.uppercase()
                }
                ?: emptyList()
        }
}

fun Quote.getOfferOptions(): List<PaymentOption> {
    return this.paymentOptions
        ?.filter { it.paymentMethods.firstOrNull() == PaymentOptionKeys.OFFER.name.lowercase(Locale.getDefault()) }
        ?: emptyList()
}

/**
 * Options without a wallet are skipped, so the list can be shorter than paymentOptions.
 */
val Quote.validWallets: List<Long> get() {
    return this.paymentOptions?.mapNotNull { it.wallet?.id } ?: emptyList()
}

/**
 * Only the first option that has walletAttributes is used, and its flags are given in a fixed
 * order: autoRechargeEnabled, hasFundingSource, rechargeRequired.
 */
val Quote.walletFlags: List<Boolean> get() {
    return paymentOptions?.mapNotNull {
        it.walletAttributes
    }
        ?.map { wallet ->
            listOf(wallet.autoRechargeEnabled, wallet.hasFundingSource, wallet.rechargeRequired)
        }
        ?.firstOrNull()
        ?: emptyList()
}

fun Quote.getWalletOption(): List<PaymentOption> {
    return this.paymentOptions
        ?.filter { it.paymentMethods.firstOrNull() == PaymentOptionKeys.WALLET.name.lowercase(Locale.getDefault()) }
        ?: emptyList()
}

/**
 * An empty options list returns true, but a null one returns false.
 */
fun Quote.isWalletOnly(): Boolean {
    return this.paymentOptions?.let { options ->
        options.isEmpty() || options.all {
            it.paymentMethods.firstOrNull() == PaymentOptionKeys.OFFER.name.lowercase(Locale.getDefault())
                    || it.paymentMethods.firstOrNull() == PaymentOptionKeys.WALLET.name.lowercase(Locale.getDefault())
        }
    } ?: false
}
