/*
 * Builds the checkout screen's arguments: the quote id and whether checkout was reached from the
 * purchase wallet.
 */
package app.checkout

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Checkout: its screen in its plainest form, a titled toolbar. */
class CheckoutQuoteController(args: Bundle?) : PlainScreenController(args, R.string.checkout_quote_title) {

    companion object {
        fun newInstance(quoteId: Long?, fromPurchaseWallet: Boolean): CheckoutQuoteController =
            CheckoutQuoteController(Bundle().apply {
                // Stored as a Serializable so that a null quote id can be put into the bundle.
                putSerializable("quoteId", quoteId)
                putBoolean("fromPurchaseWallet", fromPurchaseWallet)
            })
    }
}
