/*
 * Abstract contract for a selectable payment option. Each subclass reports its kind, the session
 * payment data it carries and a numeric id, and builds its icon, label and display text from a
 * Context; the display text also depends on the requested PaymentSelector display type.
 */
package app.payment

import android.content.Context
import android.graphics.drawable.Drawable
import io.parking.core.data.session.SessionRepository
import io.parking.core.ui.widgets.payment.PaymentSelector

abstract class PaymentMethod() {
    abstract val type: PaymentMethodType
    abstract val paymentData: SessionRepository.PaymentData
    abstract val id: Long
    abstract fun getIcon(context: Context):Drawable?
    abstract fun getLabel(context: Context):String
    abstract fun getDisplayText(displayType: PaymentSelector.DisplayType, context: Context):String

    /**
     * The kinds a subclass can report through type; NEW_WALLET is a kind of its own, separate from
     * WALLET.
     */
    enum class PaymentMethodType{
        WALLET,
        CARD,
        NEW_WALLET,
        PAYPAL,
        GOOGLEPAY
    }

}
