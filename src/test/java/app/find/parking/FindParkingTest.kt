package app.find.parking

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.ServerRule
import app.signUp
import app.visibleTexts
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.scenes.pager.PagerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindParkingTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsTheZonesNearestTheCityCentreFirst() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        val texts = awaitTexts(pager) { "Cookman Avenue" in it }
        assertEquals(listOf("Zone 5101", "Cookman Avenue"), texts.dropWhile { !it.startsWith("Zone ") }.take(2))
    }

    @Test
    fun aTappedZoneOpensItsDetailWithItsStatus() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        awaitTexts(pager) { "Cookman Avenue" in it }
        pager.findViewById<RecyclerView>(R.id.recyclerNearbyZones).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitTexts(pager) { "Open" in it }
    }

    /** The texts [activity] shows once [until] holds, letting the main thread and the server work. */
    private fun awaitTexts(activity: Activity, until: (List<String>) -> Boolean): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            visibleTexts(activity.window.decorView).takeIf(until)?.let { return it }
            Thread.sleep(5)
        }
        fail("never shown; got ${visibleTexts(activity.window.decorView)}")
        throw AssertionError()
    }
}
