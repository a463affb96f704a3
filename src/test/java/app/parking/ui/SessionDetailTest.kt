package app.parking.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.Recorder
import app.ServerRule
import app.di.Injector
import app.visibleTexts
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.data.Status
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.data.user.SmsPreferences
import io.parking.core.data.user.UserSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class SessionDetailTest {

    @get:Rule
    val serverRule = ServerRule()

    private val component by lazy { Injector.component }

    private fun startSession(): Session {
        val quote = Recorder(component.quoteRepository().requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101))
            .await { it.status == Status.SUCCESS }.data!!
        val card = PaymentData(SessionPaymentType.CARD, cardId = 7, cardType = "visa")
        return Recorder(component.sessionRepository().startSession(quote.id, card, null, null))
            .await { it.status == Status.SUCCESS }.data!!
    }

    /** The texts [activity] shows once [until] holds for them, idling the main looper meanwhile. */
    private fun awaitTexts(activity: Activity, until: (List<String>) -> Boolean): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            visibleTexts(activity.window.decorView).takeIf(until)?.let { return it }
            Thread.sleep(5)
        }
        fail("not shown; shows ${visibleTexts(activity.window.decorView)}")
        throw AssertionError()
    }

    @Test
    fun theDetailScreenShowsTheSessionAndWhatCanBeDoneWithIt() {
        val session = startSession()
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.SESSION_DETAIL_CONTROLLER)
            .putExtra("SESSION_ID", session.id)
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()

        val texts = awaitTexts(activity) { "Cookman Avenue" in it }
        assertTrue(texts.containsAll(listOf(session.id.toString(), "Add time", "Stop parking")))
    }

    @Test
    fun theDetailShowsTheSessionAndStopsIt() {
        val session = startSession()
        val viewModel = component.sessionDetailViewModel()
        val states = Recorder(viewModel.state)

        viewModel.loadSession(session.id)
        val shown = states.await { it?.sessionDetails?.peekContent()?.data != null }!!
        assertEquals("Cookman Avenue", shown.sessionDetails!!.peekContent()!!.data!!.zone.name)

        viewModel.stopSession()
        val stopped = states.await { it?.parkingStopResponse?.peekContent()?.status == Status.SUCCESS }!!
        // A session stopped right after it started is cancelled.
        assertTrue(stopped.parkingStopResponse!!.peekContent()!!.data!!.canceled!!)
    }

    @Test
    fun theSmsTileSaysHowManyOfTheTwoSmsKindsAreOn() {
        val formatter = SmsStatusFormatter(SmsLabelProvider(RuntimeEnvironment.getApplication()))
        assertEquals("Off", formatter.getSmsStatusLabel(UserSettings()))
        assertEquals("Off", formatter.getSmsStatusLabel(UserSettings(SmsPreferences.DISABLED, SmsPreferences.NEVER_SET)))
        assertEquals("Partly on", formatter.getSmsStatusLabel(UserSettings(SmsPreferences.ENABLED, SmsPreferences.DISABLED)))
        assertEquals("On", formatter.getSmsStatusLabel(UserSettings(SmsPreferences.ENABLED, SmsPreferences.ENABLED)))
    }
}
