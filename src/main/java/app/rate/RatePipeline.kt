/*
 * Builds a rate's increments by passing an empty list through six adjusters in a fixed order, each
 * one getting the previous result.
 */
package app.rate

import app.rate.adjust.BlockChainAdjuster
import app.rate.adjust.CumulativeOffsetAdjuster
import app.rate.adjust.MaxDurationAdjuster
import app.rate.adjust.MinDurationAdjuster
import app.rate.adjust.RateBlockExpander
import app.rate.adjust.ShortcutAdjuster

object RatePipeline {

    fun buildIncrements(rate: PickerRate): Increments {

        // The first adjuster receives an empty list, so RateBlockExpander must create the
        // increments that the later steps reshape.
        val adjusters = listOf(
            RateBlockExpander(rate),
            MinDurationAdjuster(rate.minDuration, rate),
            MaxDurationAdjuster(rate.maxDuration, rate),
            BlockChainAdjuster(rate.blockChains),
            CumulativeOffsetAdjuster(),
            ShortcutAdjuster(rate.shortcuts)
        )

        var increments: Increments = emptyList()

        // Reordering this list changes which data each adjuster sees.
        for (adjuster in adjusters) {
            increments = adjuster.adjust(increments)
        }

        return increments
    }
}
