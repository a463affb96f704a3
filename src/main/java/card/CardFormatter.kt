package card

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.payments.cards.Card

/**
 * A saved card's labels for the payment selector: its last digits, its nickname or brand with
 * them, and that with its expiry date; and its icon.
 */
object CardFormatter {

    fun shortLabel(card: Card) = "•••• ${card.tail}"

    fun normalLabel(card: Card) = "${card.name ?: card.type.replaceFirstChar { it.uppercase() }} ${shortLabel(card)}"

    fun longLabel(card: Card, context: Context) =
        context.getString(R.string.card_long_label, normalLabel(card), card.month, card.year % 100)

    fun icon(card: Card, context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_creditcard)
}
