/*
 * Checks zone rates against the server that ServerRule runs for each test: first the legacy lookup
 * by zone, space type and space, then the lookup by zone UUID and plate. Each call is wrapped in a
 * Recorder and awaited until it reports SUCCESS, and the assertions then read the loaded data.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.di.Injector
import io.parking.core.data.rate.Rate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RateRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.rateRepository() }

    @Test
    fun rateOfAZoneForASpaceAndForAPlate() {
        val bySpace = Recorder(repository.getLegacyRateForZone(1001, Rate.Type.SPACE, 1001101)).await { it.status == Status.SUCCESS }.data!!
        // The step range yields 15, 30, … 240, so sixteen increments are expected, ending at four
        // hours with a parking fee of 8.0 on the last one.
        assertEquals((15..240 step 15).toList(), bySpace.increments!!.rates.map { it.increment })
        assertEquals(8.0f, bySpace.increments.rates.last().fees.parkingFee)
        assertEquals(listOf(2.0f, 4.0f), bySpace.shortcuts!!.map { it.parkingFee })
        assertTrue(bySpace.isOpen && bySpace.hasValidRates && !bySpace.isShortcutsOnly)

        val byPlate = Recorder(repository.getRateForZone("5b1f0c2e-8a4d-4c1e-9f3a-000000001002", null, "ABC123", "NJ", "US"))
            .await { it.status == Status.SUCCESS }.data!!
        assertEquals(30, byPlate.increments!!.rates.first().increment)
        assertEquals("America/New_York", byPlate.timezone)
    }
}
