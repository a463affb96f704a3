/*
 * Drives the create-session screen, ControllerActivity opened with CREATE_SESSION_CONTROLLER,
 * through taps and typing against the ServerRule server. The helpers follow the user's path:
 * openScreen waits for the zone pills, type enters a number and presses Go, openAtSpaceFive
 * reaches the duration step for space 5 of zone 5103, and park taps Park and waits for the
 * checkout's Total. Tests change the server's zones and spaces under synchronized(server) to set
 * up unknown or shared zone numbers and alphanumeric or closed spaces. They then check the texts
 * shown and the quotes the server received. Remote config defaults choose which duration picker
 * the screen uses.
 */
package app.createsession

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.Recorder
import app.ServerRule
import app.addCard
import app.di.Injector
import app.idleUntil
import app.setConfigDefault
import app.rate.ScrollSettings
import app.signUp
import app.visibleTexts
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.space.SpacePicker
import io.parking.core.ui.widgets.picker.vehicle.VehiclePicker
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateSessionControllerTest {

    @get:Rule
    val serverRule = ServerRule()

    private val server get() = serverRule.server

    private fun openScreen(): ControllerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.CREATE_SESSION_CONTROLLER)
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
        // Zone entry is ready once its pills are shown.
        idleUntil { activity.findViewById<ZonePicker>(R.id.zonePicker)?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 0 } }
        return activity
    }

    /** Types [text] into the entry field and presses its Go key. */
    private fun ControllerActivity.type(text: String) {
        // The same zoneText field takes both the zone number and the space number, so it is looked
        // up again for each entry.
        val entry = idleUntil { findViewById<EditText>(R.id.zoneText) }
        entry.setText(text)
        // Calling onEditorAction with IME_ACTION_GO submits the entry as the keyboard's Go key
        // would.
        entry.onEditorAction(EditorInfo.IME_ACTION_GO)
    }

    private fun ControllerActivity.texts() = visibleTexts(window.decorView)

    /**
     * Waits until the view exists and is actually shown, not merely inflated.
     */
    private fun ControllerActivity.shown(id: Int): View = idleUntil { findViewById<View>(id)?.takeIf { it.isShown } }

    /**
     * A step counts as done once its text view is shown holding exactly this text.
     */
    private fun ControllerActivity.showsText(id: Int, text: String) =
        idleUntil { findViewById<TextView>(id)?.takeIf { it.isShown && it.text.toString() == text } }

    /** A new user takes space 5 of zone 5103 as typed, up to the duration screen. */
    private fun openAtSpaceFive(): ControllerActivity {
        signUp(server)
        val activity = openScreen()
        activity.type("5103")
        // The space picker appears only after the zone is accepted, so the space is typed after
        // it.
        activity.shown(R.id.spacePicker)
        activity.type("5")
        activity.showsText(R.id.spaceTextView, "5")
        return activity
    }

    private fun ControllerActivity.park() {
        (shown(R.id.parkButton) as LoadingButton).button!!.performClick()
        // Checkout counts as open once its Total label is visible.
        idleUntil { texts().takeIf { "Total" in it } }
    }

    @Test
    fun theScreenAsksForTheZoneToParkIn() {
        signUp(server)
        val activity = openScreen()
        // Runs the pending main-thread work so the prompt is in place before the texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visibleTexts(activity.window.decorView).contains("Enter the zone to park in"))
    }

    @Test
    fun aTypedZoneNumberIsLookedUpAndATypedAlphanumericSpaceIsTaken() {
        signUp(server)
        synchronized(server) {
            // The zone typed as 5103 below is the server's zone 1003. Its fifth space, at index 4,
            // is renamed A5 and the zone accepts alphanumeric spaces.
            server.zones.getValue(1003).getAsJsonObject("settings").addProperty("alphanumeric_spaces_enabled", true)
            server.spaces.getValue(1003)[4].addProperty("number", "A5")
        }
        val activity = openScreen()
        // An unknown number shows the not-found message and leaves the entry open for another try.
        activity.type("9999")
        idleUntil { activity.texts().takeIf { "This zone does not exist." in it } }

        activity.type("5103")
        activity.shown(R.id.spacePicker)
        activity.type("A5")
        activity.showsText(R.id.spaceTextView, "A5")
    }

    @Test
    fun aZoneNumberTwoZonesShareAsksWhichOneAndItsSpaceIsTyped() {
        signUp(server)
        synchronized(server) {
            // A copy of zone 1003 with id 1006 and number 5101 makes two zones share that number.
            server.zones[1006] = server.zones.getValue(1003).deepCopy().apply {
                addProperty("id", 1006)
                addProperty("number", "5101")
                addProperty("name", "Cookman Annex")
            }
        }
        val activity = openScreen()
        activity.type("5101")
        // The choice is offered as an AlertDialog list, which is ready once both zones are in its
        // adapter.
        val zones = idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.takeIf { it.adapter?.count == 2 } }
        // Position 1 picks the second entry in the list.
        zones.performItemClick(null, 1, 1L)

        // The annex lists no spaces; its space is typed.
        activity.shown(R.id.spacePicker)
        activity.type("3")
        idleUntil { activity.texts().takeIf { "This space does not exist." in it } }
    }

    @Test
    fun aNewUserAddsAVehicleAndParksWithItInAPlateZone() {
        signUp(server)
        val activity = openScreen()
        activity.type("5102")
        val picker = activity.shown(R.id.vehiclePicker) as VehiclePicker
        // The first item of the vehicle list is tapped; for this new user it opens the form to add
        // a vehicle.
        idleUntil { picker.findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(0) }.performClick()

        // The plate's jurisdiction is preset from the zone's state.
        idleUntil { activity.texts().takeIf { "New Jersey" in it } }
        activity.findViewById<View>(R.id.saveButton)!!.performClick()
        // Saving with an empty plate is rejected with the required-field message before any plate
        // is entered.
        idleUntil { activity.texts().takeIf { "License plate number is required" in it } }
        activity.findViewById<EditText>(R.id.licensePlateEditText)!!.setText("NJ123")
        activity.findViewById<View>(R.id.saveButton)!!.performClick()

        activity.showsText(R.id.plateText, "NJ123")
        activity.park()
        val quote = synchronized(server) { server.sessionStore.quotes.values.last() }
        // The last quote the server received carries the id of the single vehicle just saved.
        assertEquals(synchronized(server) { server.vehicles.values.single()["id"].asLong }, quote.vehicle_id)
    }

    @Test
    fun theRateWheelOpensOnItsFirstIncrementAndChoosesTheDurationQuoted() {
        // With this default set to false, the duration step uses the ScrollSettings wheel inside
        // lorlaVo instead of the hour selector used in the other test.
        setConfigDefault("is_app_using_v3_lorlavo", "false")
        val activity = openAtSpaceFive()
        val wheel = idleUntil { activity.findViewById<FrameLayout>(R.id.lorlaVo)?.getChildAt(0) as? ScrollSettings }
        // The wheel has children only once its durations have loaded.
        idleUntil { wheel.takeIf { it.childCount > 0 } }
        // An hour, the first increment, for $1.00.
        activity.showsText(R.id.durationTextFor, "for 1 hours")
        // The park button's label is updated asynchronously with the price, so it is polled
        // instead of read once.
        idleUntil { activity.findViewById<LoadingButton>(R.id.parkButton).button!!.text.toString().takeIf { it == "Continue – \$1.00" } }
        // Park is tapped only after the wheel has stopped scrolling at two hours, so the quoted
        // duration is 120 minutes.
        wheel.scrollToDuration(120)
        idleUntil { wheel.takeIf { it.scrollState == RecyclerView.SCROLL_STATE_IDLE } }
        activity.park()
        assertEquals(120L, synchronized(server) { server.sessionStore.quotes.values.last().minutes })
    }

    @Test
    fun aSpaceClosedBeforeItIsQuotedSaysParkingIsClosed() {
        val activity = openAtSpaceFive()
        // The space is closed on the server after the duration step has loaded, so the closure is
        // first met when Park asks for a quote.
        synchronized(server) { server.spaces.getValue(1003)[4].addProperty("is_open", false) }
        (activity.shown(R.id.parkButton) as LoadingButton).button!!.performClick()
        idleUntil { activity.texts().takeIf { "Parking in this zone is closed right now." in it } }
    }

    @Test
    fun payingInAZoneWithSmsOffersTheSmsReceipts() {
        addCard(server, signUp(server))
        // The user record is loaded into the app before the screen opens.
        Recorder(Injector.component.userRepository().load()).await { it.status == Status.SUCCESS }
        val activity = openScreen()
        activity.type("5101")
        activity.shown(R.id.spacePicker)
        activity.type("101")
        activity.park()
        // Checkout shows the added card masked down to its last four digits.
        idleUntil { activity.texts().takeIf { "Visa •••• 4242" in it } }
        (activity.shown(R.id.payButton) as LoadingButton).button!!.performClick()
        idleUntil { activity.texts().takeIf { "SMS preferences" in it } }
    }

    @Test
    fun changeSpaceGoesBackToTheZonesSpacesAndParksForTheDurationShown() {
        setConfigDefault("is_app_using_v3_lorlavo", "true")
        val activity = openAtSpaceFive()
        // Two hours chosen before the change.
        activity.shown(R.id.v_hourSelectorContainer).findViewById<View>(R.id.v_rightActionButton).performClick()
        val space = activity.showsText(R.id.spaceTextView, "5")
        // The duration scene's transition ends before a user taps its header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        space.performClick()
        // Tapping the space header asks for confirmation, and its positive button returns to the
        // zone's space list.
        idleUntil { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val spaces = activity.shown(R.id.spacePicker) as SpacePicker
        idleUntil { visibleTexts(spaces).takeIf { "1" in it } }

        // Space 1 is picked; the app's own duration picker shows what Park quotes.
        idleUntil { spaces.findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(0) }.performClick()
        activity.showsText(R.id.spaceTextView, "1")
        activity.shown(R.id.v_hourSelectorContainer)
        // The duration shown after the space change is read before Park. The quote must match it:
        // one hour, or 60 minutes, not the two hours chosen before the change.
        val shown = (activity.shown(R.id.durationTextFor) as TextView).text.toString()
        activity.park()
        assertEquals("for 1 hours", shown)
        assertEquals(60L, synchronized(server) { server.sessionStore.quotes.values.last().minutes })
    }

    @Test
    fun closingCheckoutReturnsToTheDurationScreen() {
        val activity = openAtSpaceFive()
        activity.park()
        // Back from checkout removes only the checkout, so the duration step for space 5 shows
        // again and the activity stays open.
        activity.onBackPressed()
        idleUntil { activity.texts().takeIf { "Total" !in it } }
        activity.showsText(R.id.spaceTextView, "5")
        assertTrue(!activity.isFinishing)
    }
}
