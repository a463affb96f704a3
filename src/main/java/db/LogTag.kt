package db

/**
 * The part of the app a [logging.Logger2] entry comes from.
 */
class LogTag(val name: String)
