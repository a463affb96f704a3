/*
 * Wraps a search HttpCallback so that each result is handed to the given executor. The wrapped
 * callback then runs while holding the SyncLocker lock, which serialises it with other work
 * guarded by the same locker.
 */
package app.search

import app.sync.SyncLocker
import com.mapbox.search.internal.bindgen.HttpCallback
import java.util.concurrent.Executor

internal data class AsyncHttpCallbackDecorator(
    private val executor: Executor,
    private val syncLocker: SyncLocker,
    private val originalCallback: HttpCallback
) : HttpCallback {

    override fun run(httpBody: String, httpCode: Int) {
        executor.execute(DispatchingRunnable(httpBody, httpCode))
    }

    private inner class DispatchingRunnable(
        private val httpBody: String,
        private val httpCode: Int
    ) : Runnable {

        /**
         * Body and code are captured when the outer callback fires and are passed on unchanged.
         */
        override fun run() {
            syncLocker.runLocked {
                originalCallback.run(httpBody, httpCode)
            }
        }
    }
}
