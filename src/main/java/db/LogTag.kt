package db

/**
 * The part of the app a [logging.Logger] entry comes from.
 */
class LogTag(val name: String)
