// Stand-in for Google Pay's Wallet (play-services-wallet), which isn't served here: only the calls
// the app makes. Its payments client is never ready and never pays (see PaymentsClient).
package com.google.android.gms.wallet

import android.app.Activity

object Wallet {

    class WalletOptions private constructor() {

        class Builder {
            fun setEnvironment(environment: Int): Builder = this

            fun build() = WalletOptions()
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}
