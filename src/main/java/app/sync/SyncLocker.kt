package app.sync

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** Runs blocks one at a time. */
class SyncLocker {

    private val lock = ReentrantLock()

    fun runLocked(block: () -> Unit) = lock.withLock(block)
}
