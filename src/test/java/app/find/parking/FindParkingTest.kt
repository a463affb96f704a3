package app.find.parking

import androidx.recyclerview.widget.RecyclerView
import app.ServerRule
import app.idleUntil
import app.signUp
import app.visibleTexts
import com.passportparking.mobile.asburypark.R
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
    fun listsTheZonesNearestTheCityCentreFirst() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        val texts = idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
        assertEquals(listOf("Zone 5101", "Cookman Avenue"), texts.dropWhile { !it.startsWith("Zone ") }.take(2))
    }

    @Test
    fun aTappedZoneOpensItsDetailWithItsStatus() {
        signUp(serverRule.server)
        val pager = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Cookman Avenue" in it } }
        pager.findViewById<RecyclerView>(R.id.recyclerNearbyZones).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { visibleTexts(pager.window.decorView).takeIf { "Open" in it } }
    }
}
