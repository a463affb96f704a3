// Stand-in for Google Pay's PaymentData (play-services-wallet), which isn't served here: only the
// calls the app makes. It is read from a result intent's "paymentData" JSON extra, which only a
// test's own intent carries.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData private constructor(private val json: String) {

    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun getFromIntent(data: Intent): PaymentData? = data.getStringExtra("paymentData")?.let { PaymentData(it) }
    }
}
