/*
 * Stores sourceIncrements.totalDurationFor on each increment in place and returns a new list of
 * those same objects.
 */
package app.rate.adjust

import app.rate.Increment
import app.rate.totalDurationFor

class CumulativeOffsetAdjuster : IncrementAdjuster {
    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        return sourceIncrements
            .map {
                it.totalDuration = sourceIncrements.totalDurationFor(it)
                it
            }
    }
}
