/*
 * Opens PagerActivity for a signed-up user who has a card, a vehicle added through the vehicle
 * repository, and two sessions started with that vehicle in zone 1002. The pager is moved to its
 * second page. The test checks that each session shows a row with Add time, and that a Park again
 * entry offers the zone with the vehicle's plate.
 */
package app.activesessions

import androidx.viewpager2.widget.ViewPager2
import app.Recorder
import app.ServerRule
import app.addCard
import app.di.Injector
import app.idleUntil
import app.signUp
import app.startSession
import app.visibleTexts
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.ui.scenes.pager.PagerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActiveSessionsTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun thePageShowsTheRunningSessionsAndParkingAgainWithTheirVehicle() {
        val card = addCard(serverRule.server, signUp(serverRule.server))
        val vehicle = Recorder(Injector.component.vehicleRepository().addNew("US-NJ", "ABC123", null))
            .await { it.status == Status.SUCCESS }.data!!
        repeat(2) { startSession(card, zoneId = 1002, vehicleId = vehicle.id) }

        val activity = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        // The active sessions page is at index 1 of the pager.
        activity.findViewById<ViewPager2>(R.id.pager).currentItem = 1

        val texts = idleUntil { visibleTexts(activity.window.decorView).takeIf { "Park again" in it } }
        // Each session's row: its zone, its time left and add time; then parking again there with the vehicle.
        assertEquals(
            listOf("Active Sessions", "Add time", "Add time", "Park again", "ABC123", "Park again", "Park"),
            texts.filterNot { it == "5102 Ocean Avenue Boardwalk" || it.matches(Regex("0:59:\\d\\d")) }
        )
        // The zone label appears once in each of the two session rows and once in Park again,
        // three times in all.
        assertEquals(3, texts.count { it == "5102 Ocean Avenue Boardwalk" })
    }
}
