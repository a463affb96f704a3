/*
 * Builds the wallet balance screen, a plain titled toolbar whose arguments carry a payment method
 * id and a wallet currency.
 */
package app.wallet.balance

import android.os.Bundle
import app.ui.base.PlainScreenController
import com.passportparking.mobile.asburypark.R

/** Wallet balance: its screen in its plainest form, a titled toolbar. */
class WalletBalanceController(args: Bundle?) : PlainScreenController(args, R.string.wallet_balance_title) {

    companion object {
        /**
         * Readers of the bundle must use these exact keys, "paymentMethodId" and "walletCurrency".
         */
        fun newInstance(paymentMethodId: Long, walletCurrency: String): WalletBalanceController =
            WalletBalanceController(Bundle().apply {
                putLong("paymentMethodId", paymentMethodId)
                putString("walletCurrency", walletCurrency)
            })
    }
}
