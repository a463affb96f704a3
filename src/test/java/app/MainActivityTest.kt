/*
 * Checks where MainActivity sends the user at launch. With no account it starts
 * OnBoardingActivity, whose first screen shows a title, a tagline and a start button. After signUp
 * it starts PagerActivity instead. Each test sets up the activity under Robolectric against the
 * ServerRule server and reads the intent it queued.
 */
package app

import io.parking.core.ui.activities.main.MainActivity
import io.parking.core.ui.activities.onboarding.OnBoardingActivity
import io.parking.core.ui.scenes.pager.PagerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun startsSignedOutToOnboarding() {
        val started = startedBy(MainActivity::class.java)
        assertEquals(OnBoardingActivity::class.java.name, started.component?.className)
        // Launching the onboarding with the exact intent MainActivity sent keeps any extras that
        // intent carries.
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, started).setup().get()
        assertEquals(listOf("Parking", "Find a zone and pay for parking.", "Get started"), visibleTexts(onboarding.window.decorView))
    }

    @Test
    fun startsSignedInToPager() {
        signUp(serverRule.server)
        val started = startedBy(MainActivity::class.java)
        assertEquals(PagerActivity::class.java.name, started.component?.className)
    }

    /**
     * Sets up the activity and returns the first intent it asked to start, which Robolectric
     * records instead of launching; the result is null when nothing was started.
     */
    private fun startedBy(activity: Class<MainActivity>) =
        shadowOf(Robolectric.buildActivity(activity).setup().get()).nextStartedActivity
}
