package db

/**
 * What a [logging.Logger2] entry tells.
 */
class LogEvent(val message: String)
