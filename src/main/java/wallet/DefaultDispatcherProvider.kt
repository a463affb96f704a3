/*
 * Binds DispatcherProvider to the real coroutine dispatchers: Main for UI work and IO for blocking
 * work.
 */
package wallet

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class DefaultDispatcherProvider: DispatcherProvider {
    override val main: CoroutineContext = Dispatchers.Main
    override val io: CoroutineContext = Dispatchers.IO
}
