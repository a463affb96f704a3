/*
 * Checks RatePipeline.buildIncrements, which turns a PickerRate of blocks into the list of
 * increments the rate wheel offers. Each increment has a running duration and fee, and the list
 * has min and max markers. One test feeds it the server's rate for zone 1001. The rest build small
 * rates by hand with the rate and block helpers, where durations are minutes from the rate's
 * start.
 */
package app.rate

import app.Recorder
import app.ServerRule
import app.di.Injector
import io.parking.core.data.Status
import io.parking.core.data.rate.Rate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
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

        // Sixteen increments of 15 minutes, up to 240, each priced as the server lists it. Only 60
        // and 120 carry shortcuts.
        assertEquals((15L..240L step 15).toList(), increments.map { it.totalDuration })
        assertEquals(rate.increments!!.rates.map { it.fees.parkingFee }, increments.map { it.totalFee })
        assertEquals(listOf(60L, 120L), increments.filter { it.shortcuts.isNotEmpty() }.map { it.totalDuration })
        assertEquals(0, increments.minIndex())
        assertEquals(increments.lastIndex, increments.maxIndex())
    }

    @Test
    fun aMinimumOrMaximumInsideABlockIsCutThereAndTheIncrementsStayInOrder() {
        // A minimum inside the first increment of a block: 0..20 then 20..30 at half the fee.
        val min = RatePipeline.buildIncrements(rate(30, 0, null, block("variable", 20, 1f, 0, 60)))
        // With min 30 and 20-minute increments, the 20..40 increment is cut at 30. Later steps
        // start again from there (50), and the block end at 60 clips the last one. min[1] costs 1
        // for the first increment plus 0.5 for half of the next.
        assertEquals(listOf(20L, 30L, 50L, 60L), min.map { it.totalDuration })
        assertEquals(1, min.minIndex())
        assertEquals(1.5f, min[1].totalFee)

        // After a free grace period the minimum is cut from the first chargeable increment.
        val grace = RatePipeline.buildIncrements(rate(30, 0, null, block("free", 15, 0f, 0, 15), block("variable", 60, 2f, 15, 135)))
        // Min 30 is counted after the 15 free minutes, giving 45. Sixty-minute steps follow from
        // there, to 105 and then the block end at 135.
        assertEquals(listOf(15L, 45L, 105L, 135L), grace.map { it.totalDuration })
        assertEquals(listOf(false, true, true, true), grace.map { it.isChargeable })
        assertEquals(1, grace.minIndex())

        // A maximum inside the second increment ends the first one there.
        val max = RatePipeline.buildIncrements(rate(0, 45, null, block("variable", 30, 1f, 0, 90)))
        // Max 45 cuts the 30..60 increment at 45. Steps then resume to 75 and stop at 90, and
        // maxIndex points at 45.
        assertEquals(listOf(30L, 45L, 75L, 90L), max.map { it.totalDuration })
        assertEquals(1, max.maxIndex())
    }

    @Test
    fun aFreeBlockBelowTheMaxFareKeepsItsFareUntilTheCap() {
        val rate = rate(0, 0, 3f, block("variable", 60, 2f, 0, 60), block("free", 60, 0f, 60, 120), block("variable", 60, 2f, 120, 180))
        // On a daemon thread, so a pipeline that never ends fails the test instead of hanging it.
        val increments = CompletableFuture.supplyAsync { RatePipeline.buildIncrements(rate) }.get(10, TimeUnit.SECONDS)

        assertEquals(listOf(60L, 120L, 180L), increments.map { it.totalDuration })
        // The free hour adds nothing, so 120 still costs 2. The third hour would bring the fare to
        // 4, and the max fare caps it at 3.
        assertEquals(listOf(2f, 2f, 3f), increments.map { it.totalFee })
    }

    private fun rate(min: Long, max: Long, maxFare: Float?, vararg blocks: PickerRate.Block) =
        PickerRate(listOf(PickerRate.BlockChain(maxFare, blocks.toList(), "standard")), "USD", null, "UTC", true, at(0), min, max)

    private fun block(type: String, increment: Int, fee: Float, start: Int, end: Int) =
        PickerRate.Block(type, type, increment, type, fee, at(start), at(end))

    /**
     * Turns minutes from the start into an hour and minute on a fixed day in UTC; 135 becomes
     * 02:15.
     */
    private fun at(minute: Int) = "2026-01-01T%02d:%02d:00Z".format(minute / 60, minute % 60)
}
