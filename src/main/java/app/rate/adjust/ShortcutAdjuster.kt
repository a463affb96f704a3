package app.rate.adjust

import app.rate.Increment
import app.rate.Rate2

class ShortcutAdjuster(private val rateShortcuts: List<Rate2.Shortcut>?) : IncrementAdjuster {
    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        // Null shortcuts leave the list unchanged. If two shortcuts share a duration, the later
        // one wins.
        val mapOfShortcuts = rateShortcuts
            ?.associateBy { it.duration }
            ?: return sourceIncrements

        return sourceIncrements
            .map {
                // Matches are changed in place, so the caller's increments carry the new fee too.
                mapOfShortcuts[it.totalDuration]?.let { shortcut ->
                    it.shortcuts = listOf(shortcut)
                    it.totalFee = it.shortcuts!![0].parkingFee
                    it
                } ?: it
            }
    }
}
