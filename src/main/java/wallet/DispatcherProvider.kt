/*
 * Exposes the coroutine contexts for main-thread and IO work as properties that implementations
 * supply.
 */
package wallet

import kotlin.coroutines.CoroutineContext

interface DispatcherProvider {
    val main: CoroutineContext
    val io: CoroutineContext
}
