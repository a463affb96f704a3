package app.rate

/**
 * What the rate wheel shows: the rate its increments are built from, and the duration (minutes)
 * to select once they are, if any.
 */
data class RateState(val rate: PickerRate, val selectedDuration: Long?)
