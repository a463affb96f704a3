package ntp

import android.app.Application
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock

/**
 * The time of the network's time servers (NTP), synced in the background.
 */
object NtpTime {

    private var clock: KronosClock? = null

    fun initialize(application: Application) {
        clock = AndroidClockFactory.createKronosClock(application).apply { syncInBackground() }
    }

    /** Epoch milliseconds, or null until a sync has succeeded. */
    fun getCurrentTimeMillis(): Long? = clock?.getCurrentNtpTimeMs()
}
