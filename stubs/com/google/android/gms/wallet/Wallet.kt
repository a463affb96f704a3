// Stand-in for Google Pay's Wallet (play-services-wallet), which isn't served here: only the calls
// the app makes. Its payments client is never ready and never pays (see PaymentsClient).
package com.google.android.gms.wallet

import android.app.Activity

object Wallet {

    class WalletOptions private constructor(val environment: Int) {

        class Builder {
            private var environment = 1

            fun setEnvironment(environment: Int): Builder = apply { this.environment = environment }

            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}
