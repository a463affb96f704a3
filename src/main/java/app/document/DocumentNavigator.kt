package app.document

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler

/** Pushes screens (documents and the like) on a router. */
object DocumentNavigator {

    /**
     * Pushes [controller] on [router] under [tag], sliding in horizontally unless [pushHandler] or
     * [popHandler] say otherwise; [target] becomes its target controller.
     */
    fun navigate(
        router: Router,
        controller: Controller,
        requestCode: Int = 0,
        pushHandler: ControllerChangeHandler? = null,
        popHandler: ControllerChangeHandler? = null,
        target: Controller? = null,
        args: android.os.Bundle? = null,
        tag: String? = null
    ) {
        target?.let { controller.targetController = it }
        args?.let { controller.args.putAll(it) }
        if (requestCode != 0) controller.args.putInt("requestCode", requestCode)
        router.pushController(
            withTransition(RouterTransaction.with(controller))
                .apply { pushHandler?.let { pushChangeHandler(it) } }
                .apply { popHandler?.let { popChangeHandler(it) } }
                .tag(tag)
        )
    }
}

/** [transaction] sliding in and out horizontally. */
fun withTransition(transaction: RouterTransaction): RouterTransaction =
    transaction.pushChangeHandler(HorizontalChangeHandler()).popChangeHandler(HorizontalChangeHandler())
