package app.ui.base

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler

/**
 * Provides convenience methods for applying standard transitions.
 */
abstract class ConductorTransitions {

  /** Applies a standard fade transition to [controller]. */
  fun applyFadeTransition(controller: Controller): RouterTransaction =
    RouterTransaction.with(controller)
        .pushChangeHandler(FadeChangeHandler())
        .popChangeHandler(FadeChangeHandler())

  /** Applies a standard horizontal transition to [controller]. */
  fun applyHorizontalTransition(controller: Controller): RouterTransaction =
    RouterTransaction.with(controller)
        .pushChangeHandler(HorizontalChangeHandler())
        .popChangeHandler(HorizontalChangeHandler())

  /** Applies a standard vertical transition to [controller]. */
  fun applyVerticalTransition(controller: Controller): RouterTransaction =
    RouterTransaction.with(controller)
        .pushChangeHandler(VerticalChangeHandler())
        .popChangeHandler(VerticalChangeHandler())

}
