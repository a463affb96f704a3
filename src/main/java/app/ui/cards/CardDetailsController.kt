package app.ui.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** Card details: its screen in its plainest form, a titled toolbar. */
class CardDetailsController(args: Bundle?) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.card_details_title)
        setupToolbar(toolbar)
    }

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
