/*
 * Runs the find-parking page, the pager's first page, for a signed-up user against the ServerRule
 * server, and reads what its list shows. The tests cover the server's order of nearby zones,
 * recovery through retry after a failed load, and opening a zone's detail. They also cover picking
 * a searched address, which moves the list and becomes a recent search, and search here after the
 * map camera moves. Where the list reloads asynchronously, a test records the page's
 * nearbyZonesResult LiveData and waits for a successful value before reading the screen.
 */
package app.find.parking

import android.widget.EditText
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.Recorder
import app.ServerRule
import app.idleUntil
import app.signUp
import app.visibleTexts
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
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
class FindParkingTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsTheNearbyZonesInTheOrderTheServerSendsThem() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        val texts = idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
        // The first Zone label is followed by that zone's name, so the first zone the server sent
        // is shown first: 5101.
        assertEquals(listOf("Zone 5101", "Cookman Avenue"), texts.dropWhile { !it.startsWith("Zone ") }.take(2))
    }

    @Test
    fun retryAfterAFailedNearbyLoadBringsTheListBack() {
        val server = serverRule.server
        signUp(server)
        // A zone the server can't measure the distance to fails the nearby load.
        val location = synchronized(server) { server.zones.getValue(1001).getAsJsonObject("location") }
        // The original latitude is kept so it can be restored, and a value that cannot be parsed
        // replaces it so that the nearby load fails.
        val lat = synchronized(server) { location["lat"].also { location.addProperty("lat", "unknown") } }
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Nearby zones could not be loaded." in it } }
        // The latitude is restored before retry, so the list only comes back if retry actually
        // reloads it.
        synchronized(server) { location.add("lat", lat) }
        pager.findViewById<Button>(R.id.retryButton).performClick()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
    }

    @Test
    fun aTappedZoneOpensItsDetailWithItsStatus() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
        pager.findViewById<RecyclerView>(R.id.recyclerNearbyZones).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The zone's detail shows its status as Open.
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Open" in it } }
    }

    @Test
    fun aPickedAddressReloadsTheListAroundItAndIsThenARecentSearch() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
        val search = pager.findViewById<EditText>(R.id.searchZonesEditText)
        search.setText("ocean")
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "1300 Ocean Ave, Bayview" in it } }
        // f0 is the tag ViewPager2's FragmentStateAdapter gives the first page. Its nearby results
        // are recorded before the pick so the reload can be observed.
        val zones = Recorder((pager.supportFragmentManager.findFragmentByTag("f0") as FindParkingFragment).findParkingViewModel.nearbyZonesResult)
        // Position 0 now holds the first address suggestion, and the test picks it.
        pager.findViewById<RecyclerView>(R.id.recyclerNearbyZones).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The suggestions give way to the zones, their distances now from the picked address.
        zones.await(60_000) { it.status == Status.SUCCESS && it.data!!.first { z -> z.number == "5102" }.distance < 1f }
        // The list may keep its place as zones come in above it: the user scrolls to its top.
        val list = pager.findViewById<RecyclerView>(R.id.recyclerNearbyZones)
        val texts = idleUntil { list.scrollToPosition(0); visibleTexts(pager.window.decorView).takeIf { "Ocean Avenue Boardwalk" in it && "1300 Ocean Ave, Bayview" !in it } }
        // The zone is listed at 0 mi once distances are measured from the picked address.
        assertEquals(listOf("Ocean Avenue Boardwalk", "0 mi"), texts.dropWhile { it != "Ocean Avenue Boardwalk" }.take(2))
        // A new search lists the earlier picked address under Recent searches.
        search.setText("main")
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Recent searches" in it && "1300 Ocean Ave, Bayview" in it } }
    }

    @Test
    fun searchHereListsOnlyTheZonesWithinTheRadiusOfWhereTheMapMoved() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
        val page = pager.supportFragmentManager.findFragmentByTag("f0") as FindParkingFragment
        val zones = Recorder(page.findParkingViewModel.nearbyZonesResult)
        // About 2.9 km north of Sunset Lake, and more than 2 miles from every other zone.
        page.mapboxMap.setCamera(CameraOptions.Builder().center(Point.fromLngLat(-74.006, 40.258)).build())
        // The button searches around the camera's new center instead of the previous location.
        pager.findViewById<Button>(R.id.searchHereButton).performClick()
        // Waiting until 5101 has left the results shows that the reload used the new center.
        zones.await(60_000) { it.status == Status.SUCCESS && it.data!!.none { z -> z.number == "5101" } }
        val texts = idleUntil { visibleTexts(pager.window.decorView).takeIf { "Sunset Lake" in it } }
        assertEquals(listOf("Zone 5105"), texts.filter { it.startsWith("Zone ") })
    }
}
