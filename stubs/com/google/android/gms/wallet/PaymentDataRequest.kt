// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet), which isn't served here:
// only the calls the app makes.
package com.google.android.gms.wallet

class PaymentDataRequest private constructor() {

    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest()
    }
}
