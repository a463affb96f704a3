package app.rate

import kotlin.math.abs
import kotlin.math.min
import org.threeten.bp.OffsetDateTime

typealias Increments = List<Increment>

/**
 * Floats that differ by less than a thousandth, such as fees summed in another order.
 */
fun isNearlyEqual(a: Float, b: Float): Boolean = abs(a - b) < 0.001f

/**
 * A block time (ISO date-time with offset) in minutes since the epoch, the one unit of the
 * increment timeline.
 */
fun String.toMinutes(): Long = OffsetDateTime.parse(this).toEpochSecond() / 60

/**
 * Get index of first max increment, or the one before the last non-chargeable increment.
 */
fun Increments.maxIndex(): Int {
    // The first increment flagged isMax wins over any later one.
    val max = indexOfFirst { it.isMax }
    return if (max > -1) {
        max
    } else {
        // With no isMax flag, one before the last non-chargeable increment; gives -2 when every
        // increment is chargeable.
        indexOfLast { !it.isChargeable } - 1
    }
}

/**
 * Get index of first min increment, or of the first chargeable one.
 */
fun Increments.minIndex(): Int {
    val min = indexOfFirst { it.isMin }
    val minChargeable = indexOfFirst { it.isChargeable }
    // Clamped to lastIndex; returns -1 when nothing is flagged isMin and none is chargeable.
    return min(
        if (min > -1) min else minChargeable,
        this.lastIndex
    )
}

/**
 * Calculate total duration.
 */
fun Increments.totalDurationFor(increment: Increment): Long {
    // abs keeps the result non-negative whichever time is later.
    return abs(increment.endTime - first().startTime)
}
