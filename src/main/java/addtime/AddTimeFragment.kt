/*
 * Hosts AddTimeController in a fragment. The view is a bare FrameLayout, and onViewCreated
 * attaches a Conductor router to it and sets the controller as root with the session id from the
 * fragment's arguments.
 */
package addtime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.base.BaseFragment
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.passportparking.mobile.asburypark.R

/**
 * The add-time sheet for the AndroidX screens: hosts [AddTimeController] on a router in its view.
 */
class AddTimeFragment : BaseFragment() {

    companion object {
        fun newInstance(sessionId: Long, paymentAvailable: Boolean) = AddTimeFragment().apply {
            arguments = Bundle().apply {
                // The id is stored under "sessionId", the key that onViewCreated reads back and
                // passes to the controller.
                putLong("sessionId", sessionId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.addTimeContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Closing the sheet pops its root controller, view and all.
        val router = Conductor.attachRouter(requireActivity(), view as ViewGroup, savedInstanceState)
            .setPopRootControllerMode(Router.PopRootControllerMode.POP_ROOT_CONTROLLER_AND_VIEW)
        // A router restored from savedInstanceState already has its root, so the check keeps a
        // fresh controller from replacing the restored one.
        if (!router.hasRootController()) {
            // With a null target, the controller's ExitListener casts find nothing, so exiting
            // only dismisses the sheet.
            router.setRoot(RouterTransaction.with(AddTimeController.newInstance<Controller>(requireArguments().getLong("sessionId"), null)))
        }
    }
}
