package app.ui.cards

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Card details: its screen in its plainest form, a titled toolbar. */
class CardDetailsController(args: Bundle?) : PlainScreenController(args, R.string.card_details_title) {

    companion object {
        fun newInstance(quoteId: Long?, fromPurchaseWallet: Boolean, fromCardList: Boolean, locationId: Long? = null, isPurchaseWallet: Boolean = false): CardDetailsController =
            CardDetailsController(Bundle().apply {
                putSerializable("quoteId", quoteId)
                putBoolean("fromPurchaseWallet", fromPurchaseWallet)
                putBoolean("fromCardList", fromCardList)
                putSerializable("locationId", locationId)
                putBoolean("isPurchaseWallet", isPurchaseWallet)
            })
    }
}
