package ntp

import android.app.Application

/**
 * The network time wallet.Clock prefers. No NTP client runs here, so there is no network time
 * and Clock uses the device's.
 */
object NtpTime {

    fun initialize(application: Application) {}

    fun getCurrentTimeMillis(): Long? = null
}
