/*
 * Holds one segment of a rate timeline: its block, type, time span, fees and mutable flags, with
 * its derived length and whether it is charged.
 */
package app.rate

import app.rate.PickerRate.Block.BlockType

data class Increment(
    val blockIndex: Int,
    var blockChainIndex: Int,
    val label: String,
    val type: BlockType,
    var startTime: Long,
    var endTime: Long,
    val timeZoneId: String,
    var isMin: Boolean = false,
    var isMax: Boolean = false,
    var isMaxFare: Boolean = false,
    var shouldSkip: Boolean = false,
    val parkingFee: Float,
    var totalDuration: Long = 0L,
    var totalFee: Float,
    var shortcuts: List<PickerRate.Shortcut> = emptyList()
) {
    /**
     * Uses the same unit as startTime and endTime, and is negative if endTime comes before
     * startTime.
     */
    val duration: Long
        get() = endTime - startTime

    /**
     * Every type except CLOSED, UNDEFINED and FREE counts as chargeable.
     */
    val isChargeable: Boolean
        get() = type != BlockType.CLOSED &&
                type != BlockType.UNDEFINED &&
                type != BlockType.FREE
}
