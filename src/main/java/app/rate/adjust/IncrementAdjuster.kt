/*
 * One step that maps a list of increments to an adjusted list.
 */
package app.rate.adjust

import app.rate.Increment

interface IncrementAdjuster {
    fun adjust(sourceIncrements: List<Increment>): List<Increment>
}
