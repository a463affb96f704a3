/*
 * Represents paying with PayPal. Display text and icon are fixed resources, the label is empty and
 * the id is always -1. paymentData carries only the PAYPAL session payment type, with no token or
 * other ids.
 */
package payment

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.payment.PaymentMethod
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.ui.widgets.payment.PaymentSelector.DisplayType

class PaypalOption(private val paypalId: Long): PaymentMethod() {

    override fun getDisplayText(displayType: DisplayType, context: Context): String {
        return context.getString(R.string.paypal)
    }

    override fun getLabel(context: Context): String {
        return ""
    }

    override fun getIcon(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.ic_paypal)
    }

    override val id: Long get() {
        return -1L
    }

    override val type: PaymentMethodType get() {
        return PaymentMethodType.PAYPAL
    }

    /**
     * A getter with no backing field, so each read builds a new PaymentData object.
     */
    override val paymentData: PaymentData get() {
        return PaymentData(SessionPaymentType.PAYPAL)
    }
}
