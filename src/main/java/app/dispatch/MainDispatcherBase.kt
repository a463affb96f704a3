package app.dispatch

import xj.t0_2
import xj.y1_2

/**
 * Sealed, so subclasses must be in this package and module; MainDispatcher holds one.
 */
sealed class MainDispatcherBase : y1_2(), t0_2
