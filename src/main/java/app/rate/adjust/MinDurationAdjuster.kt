package app.rate.adjust

import app.rate.Increment
import app.rate.PickerRate
import app.rate.PickerRate.Block
import app.rate.totalDurationFor
import kotlin.math.abs

class MinDurationAdjuster(private val minDuration: Long, val rate: PickerRate) : IncrementAdjuster {
    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        // Zero means no minimum.
        if (minDuration == 0L) return sourceIncrements

        // Last chargeable increment whose total duration is within the minimum.
        val lastWithinMinIndex = sourceIncrements
            .indexOfLast {
                sourceIncrements.totalDurationFor(it) <= minDuration && it.isChargeable
            }

        when {
            /**
             * No chargeable increment ends within the min duration.
             */
            lastWithinMinIndex == -1 -> {
                // Throws on an empty list.
                val lastIncrement = sourceIncrements.last()
                val totalDuration = sourceIncrements.totalDurationFor(lastIncrement)
                // the whole stay is shorter than the min duration and the last increment is
                // chargeable: mark it as the min
                if (totalDuration < minDuration && lastIncrement.isChargeable) {
                    lastIncrement.isMin = true
                    return sourceIncrements
                }
                else {
                    // With no chargeable increment at all, the list falls through unchanged.
                    val chargeableIndex = sourceIncrements
                        .indexOfFirst { it.isChargeable }
                    if (chargeableIndex > -1) {
                        val increment = sourceIncrements[chargeableIndex]
                        if (increment.type == Block.BlockType.FLAT) {
                            sourceIncrements[chargeableIndex].isMin = true
                            return sourceIncrements
                        }
                        else {
                            // The chargeable increment cut to the min, put in its place. Example:
                            // start 0, min 60 gives 0..60, inserted at the chargeable increment's
                            // index.
                            return rebuildTail(rate, increment.copy(
                                endTime = increment.startTime + minDuration,
                                isMin = true
                            ), sourceIncrements, chargeableIndex, increment)
                        }
                    }
                }
            }
            // lets adjust fees of the last chargeable block
            else -> {
                val target = sourceIncrements[lastWithinMinIndex]

                // The scan runs from the end and returns on the first match. The target itself
                // always matches, so last() never runs out.
                sourceIncrements.last { increment ->
                    if (target.blockChainIndex == increment.blockChainIndex && target.blockIndex == increment.blockIndex) {
                        /**
                         * isTarget: the scan reached the target itself
                         */
                        val isTarget = target == increment
                        val totalDuration = sourceIncrements.totalDurationFor(target)
                        // abs covers both overshoot and shortfall.
                        val timeDifference = abs(totalDuration - minDuration)

                        if (target.type != Block.BlockType.FLAT && !isTarget && target.duration > 1 && timeDifference != 0L) {
                            // The target's own duration, so the split pays its share of the target's fee.
                            val targetDuration = sourceIncrements[lastWithinMinIndex].duration.toFloat()

                            /**
                             * Split off a block that covers the remaining time up to the min duration
                             */
                            return rebuildTail(
                                rate,
                                target.copy(
                                    startTime = target.endTime,
                                    endTime = target.endTime + timeDifference,
                                    isMin = true,
                                    parkingFee = (timeDifference / targetDuration) * target.parkingFee
                                ),
                                sourceIncrements,
                                lastWithinMinIndex + 1,
                                target
                            )
                        }
                        else {
                            target.isMin = true
                            return sourceIncrements
                        }
                    }
                    // Other blocks do not stop the scan.
                    return@last false
                }
            }
        }
        return sourceIncrements
    }
}
