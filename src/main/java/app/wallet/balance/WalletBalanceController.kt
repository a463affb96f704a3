package app.wallet.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R

/** Wallet balance: its screen in its plainest form, a titled toolbar. */
class WalletBalanceController(args: Bundle?) : BaseBottomSheetFragment(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_plain_screen, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.wallet_balance_title)
        setupToolbar(toolbar)
    }

    companion object {
        fun newInstance(paymentMethodId: Long, walletCurrency: String): WalletBalanceController =
            WalletBalanceController(Bundle().apply {
                putLong("paymentMethodId", paymentMethodId)
                putString("walletCurrency", walletCurrency)
            })
    }
}
