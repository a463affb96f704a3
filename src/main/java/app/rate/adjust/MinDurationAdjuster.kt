package app.rate.adjust

import app.rate.Increment
import app.rate.Rate2
import app.rate.Rate2.Block
import app.rate.toMinutes
import app.rate.totalDurationFor
import kotlin.math.abs

class MinDurationAdjuster(private val minDuration: Long, val rate: Rate2) : IncrementAdjuster {
    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        val incrementsList = sourceIncrements
        // Zero means no minimum.
        if (minDuration == 0L) return sourceIncrements

        // Last chargeable increment whose total duration is within the minimum.
        val totalDurationAtMinDuration = sourceIncrements
            .indexOfLast {
                incrementsList.totalDurationFor(it) <= minDuration && it.isChargeable
            }

        when {
            /**
             * No chargeable increment ends within the min duration.
             */
            totalDurationAtMinDuration == -1 -> {
                // Throws on an empty list.
                val lastIncrement = sourceIncrements.last()
                val totalAmount = sourceIncrements.totalDurationFor(lastIncrement)
                // the whole stay is shorter than the min duration and the last increment is
                // chargeable: mark it as the min
                if (totalAmount < minDuration && lastIncrement.isChargeable) {
                    lastIncrement.isMin = true
                    return sourceIncrements
                }
                else {
                    // With no chargeable increment at all, the list falls through unchanged.
                    val chargeableBlock = sourceIncrements
                        .indexOfFirst { it.isChargeable }
                    if (chargeableBlock > -1) {
                        val increment = sourceIncrements[chargeableBlock]
                        if (increment.type == Block.BlockType.FLAT) {
                            sourceIncrements[chargeableBlock].isMin = true
                            return sourceIncrements
                        }
                        else {
                            // The chargeable increment cut to the min, put in its place. Example:
                            // start 0, min 60 gives 0..60, inserted at the chargeable increment's
                            // index.
                            return rebuildTail(increment.copy(
                                endTime = increment.startTime + minDuration,
                                isMin = true
                            ), sourceIncrements, chargeableBlock, increment)
                        }
                    }
                }
            }
            // lets adjust fees of the last chargeable block
            else -> {
                val also = sourceIncrements[totalDurationAtMinDuration]

                // The scan runs from the end and returns on the first match. The target itself
                // always matches, so last() never runs out.
                sourceIncrements.last { incrementIt ->
                    if (also.blockChainIndex == incrementIt.blockChainIndex && also.blockIndex == incrementIt.blockIndex) {
                        /**
                         * isGreedy: check its the same block
                         */
                        val isGreedy = also == incrementIt
                        val totalAmount = sourceIncrements.totalDurationFor(also)
                        // abs covers both overshoot and shortfall.
                        val timeDifference = abs(totalAmount - minDuration)

                        if (also.type != Block.BlockType.FLAT && !isGreedy && also.duration > 1 && timeDifference != 0L) {
                            // The target's own duration, so the split pays its share of the target's fee.
                            val feePerSecond = sourceIncrements[totalDurationAtMinDuration].duration.toFloat()

                            /**
                             * Split off a block that covers the remaining time up to the min duration
                             */
                            return rebuildTail(
                                also.copy(
                                    startTime = also.endTime,
                                    endTime = also.endTime + timeDifference,
                                    isMin = true,
                                    parkingFee = (timeDifference / feePerSecond) * also.parkingFee
                                ),
                                sourceIncrements,
                                totalDurationAtMinDuration + 1,
                                also
                            )
                        }
                        else {
                            also.isMin = true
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

    /**
     * Rebuilds the increments list derived from the new adjusted [tail]
     *
     * @param tail the adjusted block inserted into the list
     * @param r the index at which [tail] is inserted
     * @param p the block whose chain and block index select the increments to shift
     */
    private fun rebuildTail(tail: Increment, increments: List<Increment>, r: Int, p: Increment): MutableList<Increment> {
        // Inserts tail at r. Later increments of p's chain and block are re-timed in place to
        // follow tail. blockIndex indexes blocks flattened across all chains.
        val o = (increments.slice(0..r - 1).asSequence()
            + tail
            + increments.slice(r..increments.lastIndex)
                )
            .mapIndexed { it, k ->
                if (k.blockChainIndex == p.blockChainIndex && k.blockIndex == p.blockIndex) {
                    if (k.endTime > tail.endTime) {
                        val block = rate.blockChains?.flatMap { it.blocks }?.get(k.blockIndex)
                        val durationIncrementInSeconds = block?.increment ?: 0
                        val parentEndTime = block?.endTime?.toMinutes() ?: 0L

                        // Example: r = 1, position 3, tail ends at 60, step 15 gives start 75.
                        k.startTime = tail.endTime + (it - (r + 1)) * durationIncrementInSeconds
                        // A zero step runs the increment to its rate block's end.
                        k.endTime = if (durationIncrementInSeconds != 0) minOf(k.startTime + durationIncrementInSeconds, parentEndTime) else parentEndTime
                    }
                }
                k // return processed k. which is the incrementsList item
            }

        return o.toMutableList()
    }
}
