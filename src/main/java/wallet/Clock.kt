/*
 * Supplies the current time as a UTC OffsetDateTime, preferring NTP time over the device clock.
 * initialize hands the Application to NtpTime, and whenever NtpTime returns null, getCurrentMillis
 * falls back to System.currentTimeMillis.
 */
package wallet

import android.app.Application
import logging.Log
import ntp.NtpTime
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

object Clock {

    private fun toOffsetDateTime(millis: Long): OffsetDateTime {
        // The offset is always UTC, so the device time zone never shows up in the result.
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC)
    }

    fun now(): OffsetDateTime {
        val dateTime = toOffsetDateTime(getCurrentMillis())
        Log.debug("Current DateTime: $dateTime")
        return dateTime
    }

    fun initialize(application: Application) {
        NtpTime.initialize(application)
    }

    fun getCurrentMillis(): Long {
        // Starting from system time means a null NTP result leaves this value in place.
        var now = System.currentTimeMillis()
        NtpTime.getCurrentTimeMillis()?.let {
            now = it
            Log.debug("NTP Time Available. $now")
        } ?: Log.debug("NTP Time Unavailable. Falling back to system time. ")

        return now

    }
}
