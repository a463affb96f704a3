package rates

import app.rate.PickerRate
import io.parking.core.data.rate.Rate

/**
 * The rate as the rate wheel reads it: one chain of flat blocks, one per increment, each from the
 * previous increment's end to its own (minutes after createdAt) and charging the difference of
 * their fees, so that the summed fees give each increment's fee again. The first increment is
 * the least one may buy and the last the most.
 */
fun Rate.toPickerRate(): PickerRate {
    val fares = increments?.rates.orEmpty().sortedBy { it.increment }
    val blocks = fares.mapIndexed { index, fare ->
        val previous = fares.getOrNull(index - 1)
        PickerRate.Block(
            name = fare.increment.toString(),
            label = fare.increment.toString(),
            increment = fare.increment - (previous?.increment ?: 0),
            type = PickerRate.Block.BlockType.FLAT.key,
            parkingFee = fare.fees.parkingFee - (previous?.fees?.parkingFee ?: 0f),
            startTime = createdAt.plusMinutes((previous?.increment ?: 0).toLong()).toString(),
            endTime = createdAt.plusMinutes(fare.increment.toLong()).toString()
        )
    }
    return PickerRate(
        blockChains = listOf(PickerRate.BlockChain(maxFare = null, blocks = blocks, type = "")),
        currency = currency,
        shortcuts = shortcuts?.map { it.toPickerShortcut() },
        timezone = timezone.orEmpty(),
        isOpen = isOpen,
        createdAt = createdAt.toString(),
        minDuration = fares.firstOrNull()?.increment?.toLong() ?: 0L,
        maxDuration = fares.lastOrNull()?.increment?.toLong() ?: 0L
    )
}

fun Rate.Shortcut.toPickerShortcut(): PickerRate.Shortcut =
    PickerRate.Shortcut(description, label, name, duration, parkingFee)
