package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Sealed, so subclasses must be in this package and module; MainDispatcher holds one.
 */
sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
