package io.parking.core.ui.widgets.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.payment.PaymentMethod
import com.passportparking.mobile.asburypark.R

/**
 * The payment row of the checkout screens: the selected method's icon and text and a caret that
 * opens the payment choice; with no method, the card types accepted.
 */
class PaymentSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** How much of a method each selector shows. */
    enum class DisplayType { SHORT, NORMAL, LONG }

    var paymentItem: PaymentMethod? = null
        private set

    private var acceptedCards: List<String> = emptyList()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_payment_selector, this, true)
    }

    fun setPaymentItem(item: PaymentMethod?) {
        paymentItem = item
        findViewById<ImageView>(R.id.paymentSelectIcon).setImageDrawable(item?.getIcon(context))
        findViewById<TextView>(R.id.paymentSelectText).text =
            item?.getDisplayText(DisplayType.NORMAL, context) ?: acceptedCards.joinToString(", ")
    }

    fun setAcceptedCards(cards: List<String>) {
        acceptedCards = cards.distinct()
        if (paymentItem == null) setPaymentItem(null)
    }

    fun setCaretVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.paymentSelectArrow).visibility = visibility
    }
}
