/*
 * Checks under Robolectric that adding time from a session's detail screen ends on the payment
 * confirmation screen. It signs a user up, adds a card and starts a session, then attaches a
 * Conductor router to the detail activity. It opens the add-time screen and keeps clicking confirm
 * until the router's top controller is a ConfirmPaymentFragment.
 */
package addtime

import android.view.ViewGroup
import android.widget.Button
import app.ServerRule
import app.addCard
import app.signUp
import app.idleUntil
import app.navigation.RouterNavigator
import app.payment.confirm.ConfirmPaymentFragment
import app.sessionDetailActivity
import app.startSession
import com.bluelinelabs.conductor.Conductor
import com.passportparking.mobile.asburypark.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddTimeTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun addingTimeToASessionQuotesItAndOpensCheckout() {
        val session = startSession(addCard(serverRule.server, signUp(serverRule.server)))
        val activity = sessionDetailActivity(session.id)
        val router = Conductor.attachRouter(activity, activity.findViewById<ViewGroup>(R.id.container), null)

        RouterNavigator().openAddTime(router, session.id, router.backstack.last().controller)
        idleUntil {
            activity.findViewById<Button?>(R.id.buttonConfirm)?.takeIf { it.isShown }?.performClick()
            router.backstack.last().controller as? ConfirmPaymentFragment
        }
    }
}
