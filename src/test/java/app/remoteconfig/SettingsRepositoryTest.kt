/*
 * Checks that the settings repository, with no network, gives the built-in defaults both from a
 * direct fetch and from the observed cached settings. The same assertions run over both results,
 * so the two paths must agree.
 */
package app.remoteconfig

import androidx.lifecycle.liveData
import app.Recorder
import app.config.DisclaimerConfig
import app.di.Injector
import io.parking.core.data.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {

    @Test
    fun withNoNetworkTheSettingsAreTheirDefaults() {
        val repository = Injector.component.settingsRepository()
        // Firebase answers on the main thread, which the recorder keeps running.
        val fetched = Recorder(liveData { emit(repository.fetchAppSettings(false)) }).await { true }
        val cached = Recorder(repository.observeAppSettings(true)).await { it.status == Status.SUCCESS }.data!!

        // Each default below is checked against both the fetched and the cached settings.
        for (settings in listOf(fetched, cached)) {
            assertEquals("Zone", settings.locationPhrase)
            assertEquals(Pair(40.22, -74.01), settings.parkingCityCenter)
            assertEquals(2 * 5280, settings.nearbyZonesDefaultRadius)
            assertEquals(listOf("US", "CA"), settings.commonCountries)
            assertTrue(settings.featureFlags.quickParkVisible)
            assertEquals(DisclaimerConfig(), settings.displayDisclaimer)
            assertTrue(settings.sessionScreenMessages.isEmpty())
            assertEquals(10L, settings.sessionExpiryWarningThresholdMinutes)
            assertTrue(settings.isAppReviewsEnabled)
        }
    }
}
