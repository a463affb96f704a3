package addtime

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import app.Recorder
import app.ServerRule
import app.di.Injector
import app.navigation.RouterNavigator
import app.payment.confirm.ConfirmPaymentFragment
import app.visibleTexts
import com.bluelinelabs.conductor.Conductor
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.ui.activities.controller.ControllerActivity
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class AddTimeTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun addingTimeToASessionQuotesItAndOpensCheckout() {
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

        RouterNavigator().openTransactionDetails(router, session.id, router.backstack.last().controller)
        val deadline = System.currentTimeMillis() + 10_000
        while (router.backstack.last().controller !is ConfirmPaymentFragment) {
            if (System.currentTimeMillis() > deadline) fail("no checkout; shows ${visibleTexts(activity.window.decorView)}")
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<Button?>(R.id.buttonConfirm)?.takeIf { it.isShown }?.performClick()
            Thread.sleep(20)
        }
    }
}
