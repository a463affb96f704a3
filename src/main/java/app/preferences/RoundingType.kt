package app.preferences

/**
 * How amounts are rounded to the operator's rounding increment before they are shown.
 */
enum class RoundingType {
    NONE, UP, DOWN, NORMAL
}
