/*
 * Drives the app's navigation shell under Robolectric against the rule's server. It covers the
 * pager activity's jumps to named destinations, and a Conductor route that stacks the session
 * detail screen over a hosted screen. Each test signs a user up first, so screens that load user
 * data have something to show. It also idles the main looper after each action, so queued UI work
 * runs before the asserts.
 */
package app.navigation

import android.os.Looper
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.ServerRule
import app.addCard
import app.parking.ui.SessionDetailController
import app.sessionDetailActivity
import app.signUp
import app.startSession
import app.ui.base.BaseBottomSheetFragment
import app.visibleTexts
import com.bluelinelabs.conductor.Conductor
import com.passportparking.mobile.asburypark.R
import io.parking.core.ui.scenes.pager.PagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest {

    @get:Rule
    val serverRule = ServerRule()

    /**
     * Runs every task already posted to the main looper. Page changes and controller pushes are
     * queued there, so each action is followed by this before the UI is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun thePagerOpensEachDestination() {
        signUp(serverRule.server)
        val activity = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)

        activity.openDestination(PagerActivity.Destination.ACCOUNT)
        idle()
        // ACCOUNT lands on pager page 2 and FIND_PARKING on page 0, so these indices pin down the
        // order of the pages.
        assertEquals(2, pager.currentItem)
        assertTrue("Account" in visibleTexts(activity.window.decorView))

        activity.openDestination(PagerActivity.Destination.FIND_PARKING)
        idle()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun aRoutePushesItsScreenAndClosingTheHostedScreenClosesTheActivity() {
        val session = startSession(addCard(serverRule.server, signUp(serverRule.server)))
        val activity = sessionDetailActivity(session.id)
        val router = Conductor.attachRouter(activity, activity.findViewById<ViewGroup>(R.id.container), null)

        RouterNavigator().openParkingSession(router, session.id)
        idle()
        // Two entries: the screen hosted by the session detail activity, plus the pushed
        // SessionDetailController on top.
        assertEquals(2, router.backstackSize)
        assertTrue(router.backstack.last().controller is SessionDetailController)

        // Dismisses from the top entry down, idling after each so one pop finishes before the next
        // starts. Every entry must be a BaseBottomSheetFragment or the cast throws. Dismissing the
        // last one is what finishes the activity.
        router.backstack.reversed().forEach { (it.controller as BaseBottomSheetFragment).dismiss(); idle() }
        assertTrue(activity.isFinishing)
    }
}
