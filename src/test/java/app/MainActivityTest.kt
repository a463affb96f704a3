package app

import io.parking.core.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsAndShowsFirstScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val texts = visibleTexts(activity.window.decorView)
        assertEquals(listOf("Parking", "Find a zone and pay for parking."), texts)
    }
}
