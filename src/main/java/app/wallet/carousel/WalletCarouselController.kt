package app.wallet.carousel

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Wallets: its screen in its plainest form, a titled toolbar. */
class WalletCarouselController(args: Bundle?) : PlainScreenController(args, R.string.wallet_carousel_title) {

    companion object {
        fun newInstance(quoteId: Long?, fromCheckoutCardList: Boolean): WalletCarouselController =
            WalletCarouselController(Bundle().apply {
                putSerializable("quoteId", quoteId)
                putBoolean("fromCheckoutCardList", fromCheckoutCardList)
            })
    }
}
