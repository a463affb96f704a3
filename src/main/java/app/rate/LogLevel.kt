/*
 * Sets how much RateLogger prints: NONE prints nothing, BASIC enables log, and VERBOSE also
 * enables logVerbose.
 */
package app.rate

enum class LogLevel {
    NONE,
    BASIC,
    VERBOSE
}
