/*
 * Represents buying a new wallet offer instead of using an existing one. Label, title, id and
 * Google Pay token all come from the WalletPurchaseData. The id is the offer id, unlike the
 * constant -1 of the other options here. paymentData hands the whole purchase data to the session
 * as a NEW_WALLET payment.
 */
package payment

import android.content.Context
import androidx.core.content.ContextCompat
import app.payment.PaymentMethod
import app.util.formatCurrencyInLocale
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.data.wallet.WalletPurchaseData
import io.parking.core.ui.widgets.payment.PaymentSelector.DisplayType

class WalletPurchaseOption(val wallet: WalletPurchaseData) : PaymentMethod() {
    override fun getLabel(context: Context): String = formatCurrencyInLocale(wallet.balance, wallet.currency, context)
    override fun getDisplayText(displayType: DisplayType, context: Context) = wallet.title
    override fun getIcon(context: Context) = ContextCompat.getDrawable(context, R.drawable.ic_offer)
    /**
     * The offer id identifies which offer is being bought.
     */
    override val id get() = wallet.offerId
    override val type get() = PaymentMethodType.NEW_WALLET
    override val paymentData get() = PaymentData(
        paymentType = SessionPaymentType.NEW_WALLET,
        walletItem = wallet,
        paymentToken = wallet.gPayToken
    )
}
