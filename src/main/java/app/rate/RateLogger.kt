/*
 * A single shared logging switch that prints through Android's verbose log and stays silent until
 * setLevel raises the level above NONE.
 */
package app.rate

import android.util.Log

object RateLogger {
    private var level: LogLevel = LogLevel.NONE

    fun log(message: String) {
        if (level != LogLevel.NONE) {
            Log.v("LorlaVo", message)
        }
    }

    fun setLevel(level: LogLevel) {
        this.level = level
    }

    /**
     * Goes through log, so it prints only at VERBOSE.
     */
    fun logVerbose(message: String) {
        if (level == LogLevel.VERBOSE) {
            log(message)
        }
    }
}
