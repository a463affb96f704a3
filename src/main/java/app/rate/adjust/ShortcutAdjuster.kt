/*
 * Gives each increment whose totalDuration equals a shortcut's duration that shortcut and its fee
 * as totalFee, in place; null shortcuts return the input.
 */
package app.rate.adjust

import app.rate.Increment
import app.rate.PickerRate

class ShortcutAdjuster(private val rateShortcuts: List<PickerRate.Shortcut>?) : IncrementAdjuster {
    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        // With duplicate durations, associateBy keeps the last shortcut.
        val shortcutsByDuration = rateShortcuts
            ?.associateBy { it.duration }
            ?: return sourceIncrements

        return sourceIncrements
            .map {
                shortcutsByDuration[it.totalDuration]?.let { shortcut ->
                    it.shortcuts = listOf(shortcut)
                    it.totalFee = shortcut.parkingFee
                    it
                } ?: it
            }
    }
}
