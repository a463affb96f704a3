/*
 * Offers an already existing wallet as a payment method. Its label is the wallet balance formatted
 * in the offer's currency, and its text is the offer name whatever the display type. paymentData
 * marks the session as a WALLET payment with the wallet's id.
 */
package payment

import android.content.Context
import androidx.core.content.ContextCompat
import app.payment.PaymentMethod
import app.util.formatCurrencyInLocale
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.data.wallet.Wallet
import io.parking.core.ui.widgets.payment.PaymentSelector.DisplayType

/**
 * A payment option for an existing wallet.
 */
class WalletOption(
    val wallet: Wallet,
    val gPayToken: String? = null
) : PaymentMethod() {
    override fun getLabel(context: Context): String {
        // The balance is formatted with the offer's currency rather than a device default.
        return formatCurrencyInLocale(wallet.balance, wallet.offer.currency, context)
    }

    override fun getDisplayText(displayType: DisplayType, context: Context): String {
        return wallet.offer.name
    }

    override fun getIcon(context: Context) = ContextCompat.getDrawable(context, R.drawable.ic_offer)

    override val id: Long get() {
        return -1
    }

    override val type: PaymentMethodType get() {
        return PaymentMethodType.WALLET
    }

    override val paymentData: PaymentData get() {
        // cardType is always the literal "wallet". paymentToken is null unless a Google Pay token
        // was passed to the constructor.
        return PaymentData(
            paymentType = SessionPaymentType.WALLET,
            walletId = wallet.id,
            cardType = "wallet",
            paymentToken = gPayToken)
    }
}
