// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet), which isn't served here: only
// the calls the app makes. It hands the task's outcome to the activity's onActivityResult, as the
// real one does: RESULT_OK with the payment data, else RESULT_ERROR.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task

object AutoResolveHelper {

    const val RESULT_ERROR = 1

    @JvmStatic
    fun resolveTask(task: Task<PaymentData>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener { done ->
            val data = Intent()
            val resultCode = if (done.isSuccessful) {
                data.putExtra("paymentData", done.result.toJson())
                Activity.RESULT_OK
            } else {
                RESULT_ERROR
            }
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                .apply { isAccessible = true }
                .invoke(activity, requestCode, resultCode, data)
        }
    }
}
