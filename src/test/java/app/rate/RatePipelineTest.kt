package app.rate

import app.Recorder
import app.ServerRule
import app.di.Injector
import io.parking.core.data.Status
import io.parking.core.data.rate.Rate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rates.toPickerRate

@RunWith(RobolectricTestRunner::class)
class RatePipelineTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theRateWheelOffersEachIncrementOfTheZonesRateAtItsFee() {
        val rate = Recorder(Injector.component.rateRepository().getLegacyRateForZone(1001, Rate.Type.SPACE, 1001101))
            .await { it.status == Status.SUCCESS }.data!!

        val increments = RatePipeline.buildIncrements(rate.toPickerRate())

        assertEquals((15L..240L step 15).toList(), increments.map { it.totalDuration })
        assertEquals(rate.increments!!.rates.map { it.fees.parkingFee }, increments.map { it.totalFee })
        assertEquals(listOf(60L, 120L), increments.filter { it.shortcuts.isNotEmpty() }.map { it.totalDuration })
        assertEquals(0, increments.minIndex())
        assertEquals(increments.lastIndex, increments.maxIndex())
    }
}
