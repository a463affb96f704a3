/*
 * Represents paying with Google Pay. It shows a fixed string and icon from resources, reports the
 * GOOGLEPAY type and puts the token it was built with into its paymentData. The label is empty and
 * the id is always -1.
 */
package payment

import android.content.Context
import androidx.core.content.ContextCompat
import app.payment.PaymentMethod
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.ui.widgets.payment.PaymentSelector.DisplayType

class GooglePayOption(val gPayToken: String) : PaymentMethod() {
    override fun getLabel(context: Context) = ""
    override fun getDisplayText(displayType: DisplayType, context: Context) = context.getString(R.string.google_pay)
    override fun getIcon(context: Context) = ContextCompat.getDrawable(context, R.drawable.ic_gpay)
    override val id get() = -1L
    override val type get() = PaymentMethodType.GOOGLEPAY
    override val paymentData get() = PaymentData(paymentType = SessionPaymentType.GOOGLEPAY, paymentToken = gPayToken)
}
