package app.rate.adjust

import app.rate.Increment
import app.rate.PickerRate
import app.rate.isNearlyEqual

class BlockChainAdjuster(private val blockChains: List<PickerRate.BlockChain>?) : IncrementAdjuster {

    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        // Null or empty chains leave the list unchanged.
        if (blockChains.isNullOrEmpty()) return sourceIncrements

        /**
         * block = a single increment of the rate
         * chain = the increments that share a block chain index
         */
        val modifiedIncrements = sourceIncrements.toMutableList()
        // groupBy keeps first-seen chain order and each chain's increment order. Every
        // blockChainIndex must be a valid index into blockChains, or the lookup below throws.
        val sourceIncrementsByChainIndex = modifiedIncrements.groupBy { it.blockChainIndex }
        // The running fee carries across chains, so each chain's totals start from the previous
        // chain's last, possibly capped, total.
        var currentFee = 0f
        // Holds the latest cap from this or an earlier chain. The marking below compares against
        // it.
        var maxFare = 0f

        sourceIncrementsByChainIndex.forEach { (blockChainIndex, increments) ->
            val blockChain = blockChains[blockChainIndex]
            val maxFareForChain = blockChain.maxFare

            // accumulate the running fee for each block
            increments.forEach { block ->
                currentFee += block.parkingFee
                block.totalFee = currentFee
            }

            if (maxFareForChain != null) {
                /**
                 * the fare limit is the first block's total fee plus the chain's max fare,
                 * minus that block's own fee.
                 */
                val firstBlock = increments.first()
                // This is the running fee before the chain plus the chain's max fare. Example:
                // earlier chains end at 3, first fee 2, max 10: 5 + 10 - 2 = 13.
                val lastBlockFareLimit = firstBlock.totalFee + maxFareForChain - firstBlock.parkingFee

                increments.forEach { block ->
                    // cap blocks that reach the limit
                    if (block.totalFee >= lastBlockFareLimit) {
                        block.totalFee = lastBlockFareLimit
                        // Later blocks and chains continue from the cap, not the uncapped sum.
                        currentFee = lastBlockFareLimit // override the running fee
                        maxFare = currentFee // but we save it for later
                    }
                }

                // rebuild fee list
                val cumulativeProjection = mutableListOf<Float>()
                increments.forEachIndexed { index, _ ->
                    val cumulativeFee = increments.slice(0..index).map { it.parkingFee }.reduce { acc, f -> acc + f }
                    cumulativeProjection.add(cumulativeFee)
                }

                // first block whose cumulative fee reaches the chain's max fare
                val isFareMoreOrEqualIndex = cumulativeProjection.indexOfFirst { isNearlyEqual(it, maxFareForChain) || it > maxFareForChain }
                if (isFareMoreOrEqualIndex == -1) {
                    // No block reaches the max, so this chain gets no marks and the next chain is
                    // processed.
                    return@forEach
                }

                val maxFareBlock = increments[isFareMoreOrEqualIndex]
                if (maxFareBlock.type != PickerRate.Block.BlockType.FLAT) {

                    increments.forEachIndexed { index, block ->
                        // don't charge those over the maxFare
                        if (block.totalFee >= maxFare) {
                            block.shouldSkip = true
                            block.isMaxFare = true
                        }

                        // the last block is never skipped
                        if (index == increments.lastIndex) {
                            block.shouldSkip = false
                            block.isMaxFare = false
                        }
                    }

                    // block n and max block
                    val blockBeforeReachingMaxFare = increments.findLast { it.totalFee < maxFare }
                    val maxBlock = increments.firstOrNull { it.totalFee >= maxFare }

                    if (blockBeforeReachingMaxFare != null && maxBlock != null) {
                        val timeDiff = maxBlock.endTime - blockBeforeReachingMaxFare.startTime
                        // add a block that fills the gap up to the max fare; a free block's fare
                        // never grows, so it gets none
                        if (timeDiff > 0 && blockBeforeReachingMaxFare.totalFee < maxBlock.totalFee && blockBeforeReachingMaxFare.parkingFee > 0) {
                            val feePerMinute =
                                blockBeforeReachingMaxFare.parkingFee / blockBeforeReachingMaxFare.duration
                            var totalFare = blockBeforeReachingMaxFare.totalFee
                            var extraDuration = 0
                            // Adds at least one unit and stops once two more units would reach
                            // maxFare. Example: total 4, rate 1, max 10 ends at 4 extra units and
                            // a fare of 8.
                            do {
                                extraDuration++
                                totalFare += feePerMinute
                            } while (totalFare + (feePerMinute * 2) < maxFare)

                            if (totalFare < maxFare) {
                                // The filler goes into the whole list, not this chain. The final
                                // sort places it.
                                modifiedIncrements.add(
                                    blockBeforeReachingMaxFare.copy(
                                        startTime = blockBeforeReachingMaxFare.endTime,
                                        endTime = (blockBeforeReachingMaxFare.endTime + extraDuration),
                                        totalDuration = blockBeforeReachingMaxFare.totalDuration + extraDuration,
                                        totalFee = totalFare
                                    )
                                )
                            }
                        }
                    }
                }
                else {
                    // A flat block reaching the max is only marked and capped; nothing is skipped.
                    increments[isFareMoreOrEqualIndex].isMaxFare = true
                    increments[isFareMoreOrEqualIndex].totalFee = maxFare // total fee must be the current maximum fee
                }
            }
        }

        val endTimeComparator = EndTimeComparator()

        // sort by end time
        return modifiedIncrements.sortedWith(endTimeComparator)
    }

    /**
     * sortedWith is stable, so equal end times keep list order.
     */
    class EndTimeComparator : Comparator<Increment> {
        override fun compare(a: Increment, b: Increment): Int = compareValues(a.endTime, b.endTime)
    }
}
