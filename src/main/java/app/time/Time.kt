package app.time

/** The whole hours of this many minutes: 135 gives 2. */
fun Int.toHoursPart() = this / 60

/** The minutes left over after the whole hours: 135 gives 15. */
fun Int.toMinutesPart() = this % 60

/** The smallest element at least [target], or null when every element is smaller. */
fun IntArray.ceilOrNull(target: Int): Int? = filter { it >= target }.minOrNull()
