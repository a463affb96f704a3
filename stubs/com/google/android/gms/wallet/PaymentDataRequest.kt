// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet), which isn't served here:
// only the calls the app makes. It keeps the request JSON.
package com.google.android.gms.wallet

class PaymentDataRequest private constructor(private val json: String) {

    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest(json)
    }
}
