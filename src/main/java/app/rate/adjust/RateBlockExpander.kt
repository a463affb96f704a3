/*
 * Turns a rate's block chains into one flat list of increments, chain by chain and block by block,
 * and does not read the list it is given. Variable blocks are cut into increment-sized pieces plus
 * a prorated remainder, while every other block type becomes a single increment spanning the whole
 * block. Each increment carries its chain position, its flattened block index, the block's type,
 * label and fee, and the rate's time zone, with totalFee left at 0. Null block chains give an
 * empty list.
 */
package app.rate.adjust

import app.rate.Increment
import app.rate.PickerRate
import app.rate.PickerRate.Block
import app.rate.PickerRate.Block.BlockType
import app.rate.toMinutes

class RateBlockExpander(private val rate: PickerRate) : IncrementAdjuster {

    private fun buildWholeBlock(
        blockIndex: Int,
        block: Block,
        blockChainIndex: Int,
        timeZone: String
    ): List<Increment> {
        // Non-variable blocks become one increment, in minutes like the split ones.
        val blockStart = block.startTime.toMinutes()
        val blockEnd = block.endTime.toMinutes()

        return listOf(Increment(
            blockIndex = blockIndex,
            blockChainIndex = blockChainIndex,
            type = block.blockType,
            label = block.label,
            startTime = blockStart,
            endTime = blockEnd,
            parkingFee = block.parkingFee,
            totalFee = 0f,
            timeZoneId = timeZone
        ))
    }

    private fun buildSplitBlock(
        blockIndex: Int,
        block: Block,
        blockChainIndex: Int,
        timeZone: String
    ): List<Increment> {
        val startTime = block.startTime.toMinutes()
        val endTime = block.endTime.toMinutes()
        val totalDuration = endTime - startTime
        // Minutes left over after the whole increments; a block from 0 to 100 with increment 30
        // leaves 10.
        val extras = totalDuration % block.increment

        // A block no longer than one increment stays a single piece at the full fee.
        if (totalDuration <= block.increment) return listOf(
            Increment(
                blockIndex = blockIndex,
                blockChainIndex = blockChainIndex,
                type = block.blockType,
                label = block.label,
                startTime = startTime,
                endTime = endTime,
                parkingFee = block.parkingFee,
                totalFee = 0f,
                timeZoneId = timeZone
            )
        )

        // Inclusive offsets from the block start, so the last full piece ends at totalDuration
        // minus extras; the example gives 0, 30 and 60, which are the pieces 0–30, 30–60 and
        // 60–90.
        val stops = (0L..totalDuration - extras - block.increment step block.increment.toLong())
        val increments = stops.map { offset ->
            Increment(
                blockIndex = blockIndex,
                blockChainIndex = blockChainIndex,
                type = block.blockType,
                label = block.label,
                startTime = offset + startTime,
                endTime = offset + startTime + block.increment,
                parkingFee = block.parkingFee,
                totalFee = 0f,
                timeZoneId = timeZone
            )
        }.toMutableList()

        if (extras > 0) {
            // The remainder pays its share of the fee, so 10 of 30 minutes at fee 3 costs 1, as
            // the piece 90–100.
            val fee = (extras.toFloat() / block.increment) * block.parkingFee
            // split the block normally and add the remaining as an extra
            increments += Increment(
                blockIndex = blockIndex,
                blockChainIndex = blockChainIndex,
                type = block.blockType,
                label = block.label,
                startTime = increments.last().endTime,
                endTime = increments.last().endTime + extras,
                parkingFee = fee,
                totalFee = 0f,
                timeZoneId = timeZone
            )
        }
        return increments
    }

    override fun adjust(sourceIncrements: List<Increment>): List<Increment> = rate.blockChains
        ?.mapIndexed { blockChainIndex, chain ->
            chain.blocks.map {
                // Index in all chains' blocks flattened in order; indexOf returns the first equal
                // block, so a duplicate gets the earlier index.
                val blockIndex = rate.blockChains.flatMap { it.blocks }.indexOf(it)

                when (it.blockType) {
                    BlockType.VARIABLE ->
                        buildSplitBlock(blockIndex, it, blockChainIndex, rate.timezone)
                    else -> buildWholeBlock(blockIndex, it, blockChainIndex, rate.timezone)
                }
            }.flatten()
        }?.flatten() ?: emptyList()
}
