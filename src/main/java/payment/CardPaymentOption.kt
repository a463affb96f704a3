/*
 * Adapts a saved Card into a PaymentMethod. Display text and icon come from CardFormatter, chosen
 * by display type. paymentData builds a CARD session payment carrying the card's id and its type
 * in lower case.
 */
package payment

import android.content.Context
import app.payment.PaymentMethod
import card.CardFormatter
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.ui.widgets.payment.PaymentSelector.DisplayType

class CardPaymentOption(val card: Card) : PaymentMethod() {
    override fun getDisplayText(
        displayType: DisplayType,
        context: Context
    ): String {
        return when (displayType) {
            DisplayType.SHORT -> CardFormatter.shortLabel(card)
            DisplayType.NORMAL -> CardFormatter.normalLabel(card)
            // Only the long form needs the context.
            DisplayType.LONG -> CardFormatter.longLabel(card, context)
        }
    }

    override fun getLabel(context: Context) = ""

    override fun getIcon(context: Context) = CardFormatter.icon(card, context)

    override val id get() = -1L

    override val type get() = PaymentMethodType.CARD

    override val paymentData: PaymentData get() {
        // Kotlin's lowercase() uses the root locale, so the type string is the same whatever the
        // device language.
        return PaymentData(SessionPaymentType.CARD, cardId = card.id, cardType = card.type.lowercase())
    }
}
