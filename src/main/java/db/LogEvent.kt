package db

/**
 * What a [logging.Logger] entry tells.
 */
class LogEvent(val message: String)
