/*
 * Declares four log levels, each taking an optional tag, a required event and an optional
 * throwable.
 */
package logging

import db.LogEvent
import db.LogTag

interface Logger {
    fun d(tag: LogTag? = null, event: LogEvent, throwable: Throwable? = null)
    fun i(tag: LogTag? = null, event: LogEvent, throwable: Throwable? = null)
    fun w(tag: LogTag? = null, event: LogEvent, throwable: Throwable? = null)
    fun e(tag: LogTag? = null, event: LogEvent, throwable: Throwable? = null)
}
