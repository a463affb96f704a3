/*
 * Exercises the session detail screen end to end against the rule's server. A session is started
 * on a freshly signed-up user's card and its detail activity opened, and the test waits for server
 * data before reading the view tree. One test stops the session through the UI and checks both the
 * toast and the total the server keeps. The last test checks the SMS status label formatter on its
 * own, without the server.
 */
package app.parking.ui

import android.view.View
import android.widget.Button
import app.addCard
import app.ServerRule
import app.idleUntil
import app.sessionDetailActivity
import app.signUp
import app.startSession
import app.visibleTexts
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.user.SmsPreferences
import io.parking.core.data.user.UserSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class SessionDetailTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theDetailScreenShowsTheSessionAndWhatCanBeDoneWithIt() {
        val session = startSession(addCard(serverRule.server, signUp(serverRule.server)))
        val activity = sessionDetailActivity(session.id)

        // Polls until the zone name is on screen, which means the session has loaded. The texts
        // read at that moment are what the checks below use.
        val texts = idleUntil { visibleTexts(activity.window.decorView).takeIf { "Cookman Avenue" in it } }
        assertTrue(texts.containsAll(listOf(session.id.toString(), "Add time", "Stop parking")))
        // The card that paid is the user's own, shown by its last four digits.
        assertTrue(texts.toString(), texts.any { it.endsWith("4242") })
    }

    @Test
    fun stoppingASessionSaysWhatWasRefunded() {
        val card = addCard(serverRule.server, signUp(serverRule.server))
        // An hour from 10 minutes ago at $0.50 a quarter hour: stopped now, 3 whole quarters come back.
        val session = startSession(card, start = OffsetDateTime.now().minusMinutes(10))
        val activity = sessionDetailActivity(session.id)

        val stop = idleUntil {
            // Waits until some view in the window carries the "Stop parking" text.
            arrayListOf<View>().apply { activity.window.decorView.findViewsWithText(this, "Stop parking", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()
        }
        // The label itself may not take clicks, so this walks up its parent chain to the first
        // view with a click listener and clicks that, which opens the confirm dialog.
        generateSequence<View>(stop) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idleUntil { ShadowDialog.getLatestDialog() }.findViewById<Button>(R.id.buttonConfirm).performClick()

        assertEquals("Parking stopped. $1.50 was refunded.", idleUntil { ShadowToast.getTextOfLatestToast() })
        // The server's total for the session drops to 0.5: four quarters at $0.50 make $2.00,
        // minus the $1.50 refunded.
        assertEquals(0.5, serverRule.server.sessionStore.sessions.getValue(session.id).total, 0.001)
    }

    @Test
    fun theSmsTileSaysHowManyOfTheTwoSmsKindsAreOn() {
        val formatter = SmsStatusFormatter(SmsLabelProvider(RuntimeEnvironment.getApplication()))
        // Default settings, and a mix of disabled and never-set, both read "Off". One kind enabled
        // reads "Partly on", and both enabled read "On".
        assertEquals("Off", formatter.getSmsStatusLabel(UserSettings()))
        assertEquals("Off", formatter.getSmsStatusLabel(UserSettings(SmsPreferences.DISABLED, SmsPreferences.NEVER_SET)))
        assertEquals("Partly on", formatter.getSmsStatusLabel(UserSettings(SmsPreferences.ENABLED, SmsPreferences.DISABLED)))
        assertEquals("On", formatter.getSmsStatusLabel(UserSettings(SmsPreferences.ENABLED, SmsPreferences.ENABLED)))
    }
}
