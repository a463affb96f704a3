package app

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.work.WorkManager
import app.di.Injector
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.passportparking.mobile.asburypark.R
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ParkingServer

/** Starts the stand-in server for a test and points the app at it. */
class ServerRule : ExternalResource() {
    val server = ParkingServer()

    override fun before() {
        System.setProperty("parking.api.url", server.start())
    }

    override fun after() {
        server.stop()
        System.clearProperty("parking.api.url")
        // WorkManager is one per process, and the next test gets it back: cancel this test's work.
        if (WorkManager.isInitialized()) {
            WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork()
        }
    }
}

/** Every value [live] emits, with a wait for the one a test expects. */
class Recorder<T>(live: LiveData<T>) {
    val values = mutableListOf<T>()

    init {
        live.observeForever { values += it }
    }

    fun await(timeoutMillis: Long = 10_000, until: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            values.lastOrNull()?.takeIf(until)?.let { return it }
            Thread.sleep(5)
        }
        fail("no awaited value; got $values")
        throw AssertionError()
    }
}

/**
 * Sets remote config's default [key] to [value]. The app sets its own defaults as it builds its
 * settings, and an earlier test's may still hold: the test's are set over them until [key] reads so.
 */
fun setConfigDefault(key: String, value: String) {
    val defaults = DefaultsXmlParser.getDefaultsFromXml(RuntimeEnvironment.getApplication(), R.xml.config_defaults) + (key to value)
    Injector.component.settingsRepository()
    val config = FirebaseRemoteConfig.getInstance()
    idleUntil {
        config.setDefaultsAsync(defaults).also { Thread.sleep(100) }
        (config.getString(key) == value).takeIf { it }
    }
}
