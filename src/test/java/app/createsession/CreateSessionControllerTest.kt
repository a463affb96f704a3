package app.createsession

import android.content.Intent
import android.os.Looper
import app.ServerRule
import app.signUp
import app.visibleTexts
import io.parking.core.ui.activities.controller.ControllerActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateSessionControllerTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theScreenAsksForTheZoneToParkIn() {
        signUp(serverRule.server)
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.CREATE_SESSION_CONTROLLER)
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visibleTexts(activity.window.decorView).contains("Enter the zone to park in"))
    }
}
