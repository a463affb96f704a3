// Stand-in for Google Pay's PaymentsClient (play-services-wallet), which isn't served here: only
// the calls the app makes. Google Pay is not ready here, so a payment data request always fails
// (unpaid).
package com.google.android.gms.wallet

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PaymentsClient internal constructor() {

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        Tasks.forException(IllegalStateException("Google Pay is not available"))
}
