package app.navigation

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.Recorder
import app.ServerRule
import app.di.Injector
import app.parking.ui.SessionDetailController
import app.signUp
import app.ui.base.BaseBottomSheetFragment
import app.visibleTexts
import com.bluelinelabs.conductor.Conductor
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.scenes.pager.PagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class ShellTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun thePagerOpensEachDestination() {
        signUp(serverRule.server)
        val activity = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)

        activity.openDestination(PagerActivity.Destination.ACCOUNT)
        idle()
        assertEquals(2, pager.currentItem)
        assertTrue("Account" in visibleTexts(activity.window.decorView))

        activity.openDestination(PagerActivity.Destination.FIND_PARKING)
        idle()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun aRoutePushesItsScreenAndClosingTheHostedScreenClosesTheActivity() {
        val component = Injector.component
        val quote = Recorder(component.quoteRepository().requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101))
            .await { it.status == Status.SUCCESS }.data!!
        val session = Recorder(component.sessionRepository().startSession(quote.id, PaymentData(SessionPaymentType.CARD, cardId = 7, cardType = "visa"), null, null))
            .await { it.status == Status.SUCCESS }.data!!
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.SESSION_DETAIL_CONTROLLER)
            .putExtra("SESSION_ID", session.id)
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
        val router = Conductor.attachRouter(activity, activity.findViewById<ViewGroup>(R.id.container), null)

        RouterNavigator().openParkingSession(router, session.id)
        idle()
        assertEquals(2, router.backstackSize)
        assertTrue(router.backstack.last().controller is SessionDetailController)

        router.backstack.reversed().forEach { (it.controller as BaseBottomSheetFragment).dismiss(); idle() }
        assertTrue(activity.isFinishing)
    }
}
