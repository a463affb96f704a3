/*
 * A coroutine dispatcher backed by an Android Handler. Work is posted to the handler's looper,
 * delays use postDelayed, and cancellation removes the posted Runnable. The plain instance always
 * posts; its immediate twin, sharing the same handler, runs work inline when already on that
 * looper.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Runnable

/**
 * Runs coroutines on [handler]'s thread. The [immediate] one runs them at once when already on that
 * thread.
 */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class HandlerMainDispatcher(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false
) : MainDispatcherBase() {

    /**
     * The immediate instance returns itself, and the plain one creates its twin once at
     * construction, so the chain never grows beyond two.
     */
    override val immediate: HandlerMainDispatcher =
        if (invokeImmediately) this else HandlerMainDispatcher(handler, true)

    /**
     * The plain dispatcher always posts, while the immediate one posts only when called from
     * another thread.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // resumeUndispatched resumes the coroutine right on the handler thread, avoiding a second
        // post.
        val block = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        handler.postDelayed(block, timeMillis)
        // If the coroutine is cancelled, the pending runnable is removed so it never fires.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        handler.postDelayed(block, timeMillis)
        return DisposableHandle { handler.removeCallbacks(block) }
    }

    override fun toString(): String = if (invokeImmediately) "$handler.immediate" else handler.toString()
}
