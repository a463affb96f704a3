package app.rate.adjust

import app.rate.Increment
import app.rate.PickerRate
import app.rate.toMinutes
import app.rate.totalDurationFor

class MaxDurationAdjuster(private val maxDuration: Long, val rate: PickerRate) : IncrementAdjuster {
    override fun adjust(sourceIncrements: List<Increment>): List<Increment> {
        val incrementsList = sourceIncrements.toMutableList()
        // Zero means no maximum.
        if (maxDuration == 0L) return sourceIncrements

        /**
         * Here we get the first block that surpasses the total duration AND is Chargeable
         */
        val firstBlockAboveMax = incrementsList.indexOfFirst {
            incrementsList.totalDurationFor(it) > maxDuration && it.isChargeable
        }

        val maxBoundaryBlockIndex =
            when (firstBlockAboveMax) {
                // If the first chargeable block past the max is block 0, it is the boundary.
                // Otherwise, including when none is found, the boundary is searched from the end.
                0 -> 0
                else -> {
                    incrementsList.indexOfLast {
                        when (val totalDuration =
                            incrementsList.totalDurationFor(it)) {
                            // An exact landing on maxDuration qualifies even if the block is not
                            // chargeable.
                            maxDuration -> true
                            else -> totalDuration < maxDuration && it != incrementsList.last() && it.isChargeable
                        }
                    }
                }
            }

        /**
         * If the maxBoundaryBlock index isn't found, let's just return the list
         */
        if (maxBoundaryBlockIndex == -1) return sourceIncrements

        val maxBlock: Increment = incrementsList[maxBoundaryBlockIndex]
        // Positive when the boundary overshoots the max, negative when it stops short. Example:
        // total 150, max 120 gives 30; total 100 gives -20.
        val excess = incrementsList.totalDurationFor(maxBlock) - maxDuration

        /**
         * If the block spans more than one unit and its total duration differs from the max
         * duration, an adjusted copy of it is inserted and the tail is rebuilt. Otherwise the
         * block itself is marked as the max.
         */
        if (maxBlock.duration > 1 && excess != 0L) {
            // Single-unit blocks and exact fits are only flagged.
            when (firstBlockAboveMax) {
                /**
                 * First block past the max: keep its start and cut its end back by the overshoot.
                 */
                0 -> {
                    val adjustedBlock = maxBlock.copy(
                        endTime = maxBlock.endTime - excess,
                        isMax = true
                    )
                    return rebuildTail(rate, adjustedBlock, incrementsList, maxBoundaryBlockIndex, adjustedBlock)
                }
                else -> {
                    // Starts at the block's end. With a negative gap, the end moves forward by the
                    // shortfall: 100 and max 120 give 100..120.
                    val adjustedBlock = maxBlock.copy(
                        startTime = maxBlock.endTime,
                        endTime = maxBlock.endTime - excess,
                        isMax = true
                    )
                    // Inserted right after the boundary block.
                    return rebuildTail(rate, adjustedBlock, incrementsList, maxBoundaryBlockIndex + 1, adjustedBlock)
                }
            }
        }
        else {
            incrementsList[maxBoundaryBlockIndex].isMax = true
            return incrementsList
        }
    }
}

/**
 * Rebuilds the increments list derived from the new adjusted [tail]; MinDurationAdjuster and
 * MaxDurationAdjuster both insert their adjusted increment with it.
 *
 * @param tail the adjusted block inserted into the list
 * @param index the index at which [tail] is inserted
 * @param source the block whose chain and block index select the increments to shift
 */
internal fun rebuildTail(rate: PickerRate, tail: Increment, increments: List<Increment>, index: Int, source: Increment): MutableList<Increment> {
    // Inserts tail at index. Later increments of source's chain and block are re-timed in place
    // to follow tail. blockIndex indexes blocks flattened across all chains.
    val rebuilt = (increments.slice(0..index - 1).asSequence()
        + tail
        + increments.slice(index..increments.lastIndex)
            )
        .mapIndexed { position, increment ->
            if (increment.blockChainIndex == source.blockChainIndex && increment.blockIndex == source.blockIndex) {
                if (increment.endTime > tail.endTime) {
                    val block = rate.blockChains?.flatMap { it.blocks }?.get(increment.blockIndex)
                    val blockIncrement = block?.increment ?: 0
                    val parentEndTime = block?.endTime?.toMinutes() ?: 0L

                    // Example: index = 3, position 5, tail ends at 200, step 30 gives start 230.
                    increment.startTime = tail.endTime + (position - (index + 1)) * blockIncrement
                    // A zero step runs the increment to its rate block's end.
                    increment.endTime = if (blockIncrement != 0) minOf(increment.startTime + blockIncrement, parentEndTime) else parentEndTime
                }
            }
            increment // the same object, re-timed in place if it followed tail
        }

    // The sequence is lazy; the re-timing happens here.
    return rebuilt.toMutableList()
}
