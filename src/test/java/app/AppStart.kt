package app

import android.app.Activity
import io.parking.core.ui.activities.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the stand-in server and MainActivity under Robolectric, the
 * app's host here, and prints what the screen MainActivity opens shows. Not a test (no asserts); surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun start() {
        val started = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity
        val activity = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
        println("== ${activity.javaClass.simpleName} shows:")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }
}
