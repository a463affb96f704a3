package app.parking.ui

import app.Recorder
import app.addCard
import app.ServerRule
import app.di.Injector
import app.idleUntil
import app.sessionDetailActivity
import app.signUp
import app.startSession
import app.visibleTexts
import io.parking.core.data.Status
import io.parking.core.data.user.SmsPreferences
import io.parking.core.data.user.UserSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionDetailTest {

    @get:Rule
    val serverRule = ServerRule()

    private val component by lazy { Injector.component }

    @Test
    fun theDetailScreenShowsTheSessionAndWhatCanBeDoneWithIt() {
        val session = startSession(addCard(serverRule.server, signUp(serverRule.server)))
        val activity = sessionDetailActivity(session.id)

        val texts = idleUntil { visibleTexts(activity.window.decorView).takeIf { "Cookman Avenue" in it } }
        assertTrue(texts.containsAll(listOf(session.id.toString(), "Add time", "Stop parking")))
        // The card that paid is the user's own, shown by its last four digits.
        assertTrue(texts.toString(), texts.any { it.endsWith("4242") })
    }

    @Test
    fun theDetailShowsTheSessionAndStopsIt() {
        val session = startSession(addCard(serverRule.server, signUp(serverRule.server)))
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
